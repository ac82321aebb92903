package com.norvano.czyp.net.http.api

import com.norvano.czyp.entity.AppVersionInfo
import com.norvano.czyp.entity.Customer
import com.norvano.czyp.entity.CustomerDetail
import com.norvano.czyp.entity.Discount
import com.norvano.czyp.entity.Home
import com.norvano.czyp.entity.IncomeOverview
import com.norvano.czyp.entity.Invitee
import com.norvano.czyp.entity.OpenShop
import com.norvano.czyp.entity.Order
import com.norvano.czyp.entity.OrderOverview
import com.norvano.czyp.entity.OssToken
import com.norvano.czyp.entity.Product
import com.norvano.czyp.entity.ShopInfo
import com.norvano.czyp.entity.Tag
import com.norvano.czyp.entity.User
import com.google.gson.l
import io.reactivex.i
import retrofit2.a.b
import retrofit2.a.c
import retrofit2.a.e
import retrofit2.a.f
import retrofit2.a.o
import retrofit2.a.s
import retrofit2.a.t

/**
 * Every path below is relative, with no leading slash, so each resolves under apiUrl. A leading
 * slash would drop the /api/b/ prefix.
 */
interface HttpApi {

    companion object BaseUrls {
        private const val betaUrl = "https://beta.shop-api.example"
        private const val devUrl = "http://dev.shop-api.example"

        /**
         * This is the only source of defaultUrl, and so of every request's host.
         */
        fun getReleaseUrl(): String {
            return "https://www.shop-api.example"
        }

        val defaultUrl: String
            get() {
                return getReleaseUrl()
            }

        val apiUrl: String
            get() {
                return defaultUrl + "/api/b/"
            }
    }

    @e
    @o(a = "pub/login")
    fun login(@c(a = "mobile") mobile: String,
              @c(a = "password") password: String,
              @c(a = "ccc") ccc: String): i<User>

    @e
    @o(a = "open/shop")
    fun openShop(@c(a = "invite_code") inviteCode: String): i<OpenShop>

    @f(a = "shop/status")
    fun getShopStatus(): i<Int>

    @f(a = "shop/check/{code}")
    fun checkShopInvite(@s(a = "code") code: String): i<Invitee>

    @f(a = "home")
    fun getHome(): i<Home>

    @f(a = "home/order")
    fun getOrders(@t(a = "page") page: Int, @t(a = "limit") pageSize: Int, @t(a = "status") status: Int,
                  @t(a = "search") search: String): i<l>

    @f(a = "home/user")
    fun getCustomers(@t(a = "page") page: Int,
                     @t(a = "limit") pageSize: Int,
                     @t(a = "is_new") isNew: Boolean,
                     @t(a = "search") search: String,
                     @t(a = "sort") sort: Int,
                     @t(a = "order") order: String): i<l>

    @f(a = "aliyun/oss/sts")
    fun getOssToken(): i<OssToken>

    @f(a = "home/info")
    fun getShopInfo(): i<ShopInfo>

    @f(a = "home/overview/user")
    fun getCustomerOverview(): i<l>

    @f(a = "home/user/{uid}/order")
    fun getCustomerOrders(@s(a = "uid") uid: Int, @t(a = "page") page: Int, @t(a = "limit") pageSize: Int): i<l>

    @e
    @o(a = "home/info")
    fun updateShopInfo(
            @c(a = "logo") logo: String,
            @c(a = "name") name: String,
            @c(a = "cover") cover: String,
            @c(a = "notice") notice: String): i<String>

    @f(a = "home/overview/order")
    fun getOrderOverview(): i<OrderOverview>

    @f(a = "home/cate")
    fun getCategories(): i<l>

    @f(a = "home/goods")
    fun getGoods(@t(a = "page") page: Int, @t(a = "limit") pageSize: Int, @t(a = "cate") categoryId: Int): i<l>

    @f(a = "home/profit/overview")
    fun getIncomeOverview(): i<IncomeOverview>

    @f(a = "home/order/{id}")
    fun getOrder(@s(a = "id") id: Int): i<Order>

    @f(a = "home/user/{uid}")
    fun getCustomerDetail(@s(a = "uid") uid: Int): i<CustomerDetail>

    @f(a = "home/profit/list")
    fun getProfitList(@t(a = "page") page: Int, @t(a = "limit") pageSize: Int): i<l>

    @f(a = "home/cash")
    fun getCashRecords(@t(a = "page") page: Int, @t(a = "limit") pageSize: Int): i<l>

    @f(a = "home/add/cash/check")
    fun checkAddCash(): i<l>

    @e
    @o(a = "home/add/cash")
    fun addCash(@c(a = "amount") amount: Int): i<String>

    @e
    @o(a = "home/user/{uid}/memo")
    fun updateCustomerMemo(@s(a = "uid") uid: Int, @c(a = "memo") memo: String): i<Customer>

    @f(a = "home/search/goods")
    fun searchGoods(@t(a = "name") keyword: String, @t(a = "cate") category: Int?, @t(a = "page") page: Int,
                    @t(a = "limit") pageSize: Int): i<l>

    /**
     * Both ids fill path segments, and orderItemId picks the item inside order orderId.
     */
    @f(a = "home/order/{id}/item/{oiid}/refund/process")
    fun processRefund(@s(a = "id") orderId: Int, @s(a = "oiid") orderItemId: Int): i<l>

    @o(a = "home/user/{uid}/star")
    fun starCustomer(@s(a = "uid") uid: Int): i<Customer>

    @f(a = "home/star/user")
    fun getStarredCustomers(@t(a = "page") page: Int, @t(a = "limit") pageSize: Int): i<l>

    @f(a = "home/recently/search")
    fun getRecentSearches(): i<l>

    /**
     * Same path as getRecentSearches; only the annotation differs, so a path change must be made
     * in both.
     */
    @b(a = "home/recently/search")
    fun clearRecentSearches(): i<String>

    @f(a = "cms/prod")
    fun getCmsProducts(@t(a = "name") name: String): i<l>

    /**
     * The name=home query is fixed inside the path string, so this call takes no arguments.
     */
    @f(a = "cms/page?name=home")
    fun getCmsPage(): i<l>

    @f(a = "cms/service")
    fun getCmsService(@t(a = "name") name: String): i<l>

    @f(a = "home/goods/{productId}")
    fun getProduct(@s(a = "productId") productId: Int): i<Product>

    /**
     * Requests the same path as getCategories.
     */
    @f(a = "home/cate")
    fun getCategoryTree(): i<l>

    @f(a = "home/order/{id}/express")
    fun getOrderExpress(@s(a = "id") orderId: Int): i<l>

    /**
     * Same path as unpickGoods; only the annotation differs, so the two must stay in step.
     */
    @o(a = "v1/home/goods/pick/{pid}")
    fun pickGoods(@s(a = "pid") productId: Int): i<String>

    @b(a = "v1/home/goods/pick/{pid}")
    fun unpickGoods(@s(a = "pid") productId: Int): i<String>

    @f(a = "v1/home/goods/pick")
    fun getPickedGoods(): i<l>

    @f(a = "latestversion")
    fun getLatestVersion(): i<AppVersionInfo>

    @e
    @o(a = "app/auth/wx")
    fun loginWithWechat(@c(a = "code") code: String): i<User>

    /**
     * The v1/ prefix is still under apiUrl, so this resolves to /api/b/v1/home/prod/{tagId}, not
     * /v1/...
     */
    @f(a = "v1/home/prod/{tagId}")
    fun getTag(@s(a = "tagId") tagId: Int): i<Tag>

    @f(a = "v1/home/discount/{did}")
    fun getDiscount(@s(a = "did") discountId: Int): i<Discount>
}
