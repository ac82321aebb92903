/*
 * Holds seven nullable string fields, each null until it is assigned.
 */
package com.norvano.czyp.entity

class Pay {

    public var appid: String? = null
    public var noncestr: String? = null
    /**
     * Backticks let the Kotlin keyword serve as a property name.
     */
    public var `package`: String? = null
    public var partnerid: String? = null
    public var prepayid: String? = null
    public var sign: String? = null
    public var timestamp: String? = null
}
