/*
 * Adapts the responses of ApiProvider.api into RxJava Observables that the app's screens consume,
 * covering login, shop setup, products, search, recommendations, orders, customers, income and
 * image upload. Most list calls read the "data" field of a JsonObject response and turn it into
 * typed lists with GsonProvider.gson and a TypeToken. The preference writes happen inside
 * doOnNext, so they run only when a subscriber receives a successful emission. Two calls,
 * loadProductWithDetails and loadOrderWithExpress, pair two requests with combineLatest, and
 * uploadImage chains loadOssToken into uploadImageWithToken.
 */
package com.norvano.czyp.net.http.api

import android.content.Context
import com.norvano.czyp.App
import com.norvano.czyp.R
import com.norvano.czyp.engine.gson.GsonProvider
import com.norvano.czyp.engine.oss.OssUploader
import com.norvano.czyp.entity.Cash
import com.norvano.czyp.entity.Category
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.entity.Express
import com.norvano.czyp.entity.Income
import com.norvano.czyp.entity.Order
import com.norvano.czyp.entity.OssToken
import com.norvano.czyp.entity.Product
import com.norvano.czyp.entity.ProductDetail
import com.norvano.czyp.entity.Recommend
import com.norvano.czyp.entity.Refund
import com.norvano.czyp.entity.Search
import com.norvano.czyp.entity.ShopInfo
import com.norvano.czyp.entity.User
import com.norvano.czyp.error.MyException
import com.norvano.czyp.prefs.PrefKeys
import com.norvano.czyp.util.preference.putPreference
import com.norvano.czyp.util.StringUtils
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

/**
 * Thin wrapper over ApiProvider.api. List endpoints unwrap the "data" array into typed lists.
 * Some calls also cache shop or login state in App.preferences as a side effect.
 */
object ApiRepository {

    //账户登录
    fun loginWithPassword(mobile: String, password: String): Observable<User> {
        return ApiProvider.api
                .login(mobile, password, "+86")
                .doOnNext {
                    // The flag is written only in doOnNext, so it is set to true only after a User
                    // is emitted; a failed login leaves the stored value unchanged.
                    App.preferences.putPreference(PrefKeys.fakeLoginPref, true)
                }
    }

    //微信登录
    fun loginWithWechat(code: String): Observable<User> {
        return ApiProvider.api
                .loginWithWechat(code)
                .doOnNext {
                    // WeChat login stores false under the same key as password login, so the flag
                    // reflects whichever of the two login calls last emitted a User.
                    App.preferences.putPreference(PrefKeys.fakeLoginPref, false)
                }
    }

    /**
     * Returns the API Observable unchanged, with no parsing and no side effects.
     */
    fun loadShopStatus() = ApiProvider.api.getShopStatus()

    //通过邀请码查询
    fun findInvitee(code: String) = ApiProvider.api.checkShopInvite(code)

    //开通店铺
    fun openShop(inviteCode: String) = ApiProvider.api.openShop(inviteCode)

    //首页数据
    fun loadHome() = ApiProvider.api
            .getHome()
            .doOnNext { home ->
                val info = home.info
                // loadHome writes the same four keys as loadShopInfo, so the cached invite code,
                // id, name and logo come from whichever of the two last emitted.
                App.preferences.run {
                    putPreference(PrefKeys.inviteCodePref, info.invite_code)
                    putPreference(PrefKeys.shopIdPref, info.id)
                    putPreference(PrefKeys.shopNamePref, info.name)
                    putPreference(PrefKeys.shopLogoPref, info.logo)
                }
            }

    //获取店铺信息
    fun loadShopInfo() = ApiProvider.api
            .getShopInfo()
            .doOnNext { shopInfo ->
                App.preferences.run {
                    // These writes let other parts of the app read the shop's identity from
                    // preferences without another request.
                    putPreference(PrefKeys.inviteCodePref, shopInfo.invite_code)
                    putPreference(PrefKeys.shopIdPref, shopInfo.id)
                    putPreference(PrefKeys.shopNamePref, shopInfo.name)
                    putPreference(PrefKeys.shopLogoPref, shopInfo.logo)
                }
            }

    //更新店铺信息
    fun saveShopInfo(shopInfo: ShopInfo) = ApiProvider.api
            .updateShopInfo(shopInfo.logo, shopInfo.name, shopInfo.cover, shopInfo.notice)
            .map { }

    //加载分类
    fun loadCategories() = ApiProvider.api
            .getCategories()
            .map {
                // JsonObject.get returns null for a missing key, and `is JsonArray` is false for
                // null, JsonNull or an object, so all of those cases yield an empty list instead
                // of an error.
                val json = it["data"]
                if (json is JsonArray) {
                    // The anonymous TypeToken subclass keeps the List<Category> element type
                    // available at runtime, which Gson needs because the generic type is erased.
                    GsonProvider.gson.fromJson<List<Category>>(json, object : TypeToken<List<Category>>() {}.type)
                } else ArrayList<Category>()
            }

    //加载商品
    fun loadProducts(categoryId: Int, page: Int, pageSize: Int) = ApiProvider.api
            .getGoods(page, pageSize, categoryId)
            .map {
                // getGoods takes page and pageSize before categoryId, which is a different order
                // from this method's own parameters.
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<Product>>(json, object : TypeToken<List<Product>>() {}.type)
                } else ArrayList<Product>()
            }

    //获取单个商品
    fun loadProduct(productId: Int) = ApiProvider.api.getProduct(productId)

    //加载商品详情
    fun loadProductDetails(productId: Int) = ApiProvider.api
            .getCmsProducts("prod_$productId")
            .map {
                // The CMS key is built from the product id, so productId 42 requests "prod_42".
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<ProductDetail>>(json, object : TypeToken<List<ProductDetail>>() {}.type)
                } else ArrayList<ProductDetail>()
            }

    //获取服务详情
    fun loadServiceDetails(serviceName: String): Observable<List<ProductDetail>> = when {
        // When StringUtils.isEmpty reports the name as empty, an empty list is emitted at once and
        // no request is made.
        StringUtils.isEmpty(serviceName) -> Observable.just<List<ProductDetail>>(emptyList())
        else -> ApiProvider.api
                .getCmsService(serviceName)
                .map {
                    val json = it["data"]
                    if (json is JsonArray) {
                        GsonProvider.gson.fromJson<List<ProductDetail>>(json, object : TypeToken<List<ProductDetail>>() {}.type)
                    } else emptyList<ProductDetail>()
                }.onErrorReturn {
                    // Any error from the request or from parsing becomes an empty list, so
                    // subscribers to loadServiceDetails never receive onError.
                    emptyList()
                }
    }

    //加载商品和描述
    fun loadProductWithDetails(productId: Int) = Observable.combineLatest(
            loadProduct(productId).subscribeOn(Schedulers.io()),
            loadProductDetails(productId).subscribeOn(Schedulers.io()),
            BiFunction<Product, List<ProductDetail>, Pair<Product,
                    List<ProductDetail>>> { product, productDetails ->
                Pair(product, productDetails)
            }
    )

    //分类列表
    fun loadCategoryList() = ApiProvider.api
            .getCategoryTree()
            .map {
                // The response is unwrapped exactly as in loadCategories, but the source is
                // getCategoryTree.
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<Category>>(json, object : TypeToken<List<Category>>() {}.type)
                } else ArrayList<Category>()
            }

    //搜索商品
    fun searchProducts(keyword: String?, categoryId: Int?, page: Int, pageSize: Int): Observable<List<Product>> = when {
        // When the keyword is empty, an empty list is emitted without a request. When it is not,
        // the nullable keyword and categoryId are passed through unchanged.
        StringUtils.isEmpty(keyword) -> Observable.just<List<Product>>(ArrayList<Product>())
        else -> ApiProvider.api
                .searchGoods(keyword, categoryId, page, pageSize)
                .map {
                    val json = it["data"]
                    if (json is JsonArray) {
                        GsonProvider.gson.fromJson<List<Product>>(json, object : TypeToken<List<Product>>() {}.type)
                    } else ArrayList<Product>()
                }
    }

    //查看搜索历史
    fun loadSearchHistory() = ApiProvider.api
            .getRecentSearches()
            .map {
                // The chain flattens the history into single items, drops entries whose value is
                // empty, keeps at most the first five and collects them into one list. For
                // example, 8 entries with 2 empty values give the first 5 of the remaining 6. A
                // response with no usable entries still emits an empty list.
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<Search>>(json, object : TypeToken<List<Search>>() {}.type)
                } else ArrayList<Search>()
            }
            .flatMap { histories ->
                Observable.fromIterable(histories)
            }
            .filter { !StringUtils.isEmpty(it.value) }
            .take(5)
            .collect({ ArrayList<Search>() }, { t1, t2 ->
                t1.add(t2)
            })
            .toObservable()


    //清空搜索历史
    fun clearSearchHistory() = ApiProvider.api
            .clearRecentSearches()
            .map { }

    //获取推荐商品
    fun loadRecommendedProducts() = ApiProvider.api
            .getPickedGoods()
            .map {
                // Same unwrapping as the other list calls, applied to getPickedGoods.
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<Product>>(json, object : TypeToken<List<Product>>() {}.type)
                } else ArrayList<Product>()
            }

    //加载今日推荐
    fun loadTodayRecommends() = ApiProvider.api
            .getCmsPage()
            .map {
                // Parses getCmsPage data into Recommend items, with an empty list when data is not
                // an array.
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<Recommend>>(json, object : TypeToken<List<Recommend>>() {}.type)
                } else ArrayList<Recommend>()
            }

    //推荐商品到今日推荐
    fun recommendProduct(productId: Int) = ApiProvider.api
            .pickGoods(productId)
            .map { }

    //取消今日推荐
    fun cancelRecommend(productId: Int) = ApiProvider.api
            .unpickGoods(productId)
            .map { }

    //加载优惠的商品
    fun loadDiscountProducts(discountId: Int): Observable<Pair<String, List<Product>>> = ApiProvider.api
            .getDiscount(discountId)
            .flatMap {
                // Each discount item wraps a product. Only the products are kept and are paired
                // with the discount name, so a discount with 3 items gives Pair(name, 3 products).
                val products = ArrayList<Product>()
                if (it.items.isNotEmpty()) {
                    for (i in it.items) {
                        products.add(i.product)
                    }
                }
                // Using flatMap with Observable.just gives one emission per response, the same
                // result map would give.
                Observable.just(Pair(it.name, products))
            }

    //加载标签的商品
    fun loadTagProducts(tagId: Int): Observable<Pair<String, List<Product>>> = ApiProvider.api
            .getTag(tagId)
            .flatMap {
                // Tag items are already Products, so they are copied as they are into a new list
                // paired with the tag name.
                val products = ArrayList<Product>()
                if (it.items.isNotEmpty()) {
                    for (i in it.items) {
                        products.add(i)
                    }
                }
                Observable.just(Pair(it.name, products))
            }

    //加载订单概览
    fun loadOrderOverview() = ApiProvider.api.getOrderOverview()

    //加载卖出订单
    fun loadSaleOrders(page: Int, pageSize: Int, status: Int, keyword: String?): Observable<List<Order>> = ApiProvider.api
            .getOrders(page, pageSize, status, keyword)
            .map {
                var items = ArrayList<Order>()
                it["data"].let { item ->
                    if (item.isJsonArray)
                        // When data is an array it replaces the empty default. The default list is
                        // returned when data is any other JSON type.
                        items = GsonProvider.gson.fromJson(it.getAsJsonArray("data"), object : TypeToken<List<Order>>() {}.type)
                }
                items
            }

    //加载订单物流信息
    fun loadOrderWithExpress(orderId: Int) = Observable.combineLatest(
            loadOrder(orderId),
            loadExpressDetails(orderId),
            BiFunction<Order, List<Express>, Pair<Order, List<Express>>> { order, expressList ->
                Pair(order, expressList)
            }
    )

    //加载订单
    fun loadOrder(orderId: Int) = ApiProvider.api.getOrder(orderId)

    //加载物流详情
    fun loadExpressDetails(orderId: Int) = ApiProvider.api
            .getOrderExpress(orderId)
            .map {
                // There is no array check here. Any failure, including a data field that is not an
                // array, ends in an empty mutable list through onErrorReturn, so
                // loadOrderWithExpress still emits an order paired with an empty express list.
                GsonProvider.gson.fromJson<List<Express>>(it.getAsJsonArray("data"), object : TypeToken<List<Express>>() {}.type)
            }.onErrorReturn { mutableListOf() }

    //加载退款列表
    fun loadRefunds(orderId: Int, orderItemId: Int) = ApiProvider.api
            .getRefundProcess(orderId, orderItemId)
            .map {
                // Unlike loadExpressDetails, this has no fallback, so request and parsing errors
                // reach the subscriber.
                GsonProvider.gson.fromJson<List<Refund>>(it.getAsJsonArray("data"), object : TypeToken<List<Refund>>() {}.type)
            }

    //图片上传
    fun uploadImage(context: Context, filePath: String?) = loadOssToken().flatMap { ossToken ->
        uploadImageWithToken(context, ossToken, filePath)
    }

    //使用已有的 ossToken 上传图片
    fun uploadImageWithToken(context: Context, token: OssToken, filePath: String?): Observable<String> = Observable.create<String> upload@ {
        // The upload is called synchronously inside create, so it runs on the thread that
        // subscribes. In uploadImage, that is the thread on which loadOssToken emits its token.
        val results: String? = OssUploader.upload(context, token, filePath)
        results ?: run {
            // A null result is reported as a MyException with the localized upload error message.
            // The return stops execution so that neither onNext nor onComplete follows the error.
            it.onError(MyException(context.getString(R.string.upload_image_error)))
            return@upload
        }
        // Emits the non-null string returned by OssUploader.upload, then completes.
        it.onNext(results)
        it.onComplete()
    }

    //获取OSS token
    fun loadOssToken() = ApiProvider.api.getOssToken()

    //客户统计
    fun loadCustomerOverview() = ApiProvider.api
            .getCustomerOverview()
            .map {
                // The counts are returned in a fixed order: total users, new users, then major
                // users.
                Triple(it.get("user_total").asInt, it.get("new_user_total").asInt, it.get("major_user_total").asInt)
            }

    //客户列表
    fun loadCustomers(page: Int, pageSize: Int, isNew: Boolean, keyword: String?, type: Int, order: String?): Observable<List<Customer>> = ApiProvider.api
            .getCustomers(page, pageSize, isNew, keyword, type, order)
            .map {
                var items = ArrayList<Customer>()
                it["data"].let { item ->
                    if (item.isJsonArray)
                        items = GsonProvider.gson.fromJson(it.getAsJsonArray("data"), object : TypeToken<List<Customer>>() {}.type)
                }
                items
            }

    //星标客户列表
    fun loadStarredCustomers(page: Int, pageSize: Int) = ApiProvider.api
            .getStarredCustomers(page, pageSize)
            .map { jsonObject: JsonObject ->
                var items: List<Customer> = ArrayList<Customer>()
                // The starred list is paired with the response's "total" field, so callers get
                // both the page items and the overall count.
                jsonObject["data"].let { item ->
                    if (item.isJsonArray)
                        items = GsonProvider.gson.fromJson(jsonObject.getAsJsonArray("data"), object : TypeToken<List<Customer>>() {}.type)
                }
                // The total is read from the response even when data is not an array, so an empty
                // page can still carry a non-zero total.
                Pair(jsonObject.get("total").asInt, items)
            }

    //客户详情
    fun loadCustomerDetail(customerId: Int) = ApiProvider.api.getCustomerDetail(customerId)

    //切换客户星标
    fun starCustomer(customerId: Int) = ApiProvider.api.starCustomer(customerId)

    //更新客户备注
    fun updateCustomerMemo(customerId: Int, memo: String) = ApiProvider.api.updateCustomerMemo(customerId, memo)

    //加载销售记录
    fun loadOrderRecords(customerId: Int, page: Int, pageSize: Int): Observable<List<Order>> = ApiProvider.api
            .getCustomerOrders(customerId, page, pageSize)
            .map {
                // Parses a customer's orders in the same way as loadSaleOrders, keeping the empty
                // default unless data is an array.
                var items = ArrayList<Order>()
                it["data"].let { item ->
                    if (item.isJsonArray)
                        items = GsonProvider.gson.fromJson(it.getAsJsonArray("data"), object : TypeToken<List<Order>>() {}.type)
                }
                items
            }

    //加载收益概览
    fun loadIncomeOverview() = ApiProvider.api.getIncomeOverview()

    //检查现金状态
    fun checkCashStatus() = ApiProvider.api
            .checkAddCash()
            .map {
                // Returns the "cash" value as an Int and the "exceed" flag as a Boolean, in that
                // order.
                Pair(it["cash"].asInt, it["exceed"].asBoolean)
            }

    /**
     * The amount is passed to the API unchanged, and the response is returned without
     * transformation.
     */
    fun addCash(amount: Int) = ApiProvider.api.addCash(amount)

    //加载提现记录
    fun loadCashRecords(page: Int, pageSize: Int) = ApiProvider.api
            .getCashRecords(page, pageSize)
            .map {
                // Cash records use the same unwrapping as the other list calls, with an empty list
                // when data is not an array.
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<Cash>>(json, object : TypeToken<List<Cash>>() {}.type)
                } else ArrayList<Cash>()
            }

    //加载收益记录
    fun loadIncomeRecords(page: Int, pageSize: Int) = ApiProvider.api
            .getProfitList(page, pageSize)
            .map {
                // Income records come from getProfitList and are unwrapped into Income items in
                // the same way.
                val json = it["data"]
                if (json is JsonArray) {
                    GsonProvider.gson.fromJson<List<Income>>(json, object : TypeToken<List<Income>>() {}.type)
                } else ArrayList<Income>()
            }

    //获取应用更新信息
    fun loadAppVersion() = ApiProvider.api.getLatestVersion()
}
