package com.norvano.czyp.entity

/**
 * 搜索过的内容统计模型；
 *
 */
class Search(public var value: String,
             public var st: Long,
             public var count: Int) {
}
