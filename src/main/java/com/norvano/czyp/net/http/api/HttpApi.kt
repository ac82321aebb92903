/*
 * Declares the shop back end's REST endpoints for Retrofit, which ApiProvider turns into a working
 * client rooted at apiUrl. Each method maps to one relative path: @Path fills URL segments, @Query
 * adds query parameters, and @FormUrlEncoded methods send their @Field values as a form body.
 * Every call returns an RxJava Observable that emits the parsed body once a subscription runs the
 * request. Many list endpoints return a raw JsonObject, which leaves callers to pull out the
 * fields themselves.
 */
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
import com.google.gson.JsonObject
import io.reactivex.Observable
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface HttpApi {

    companion object BaseUrls {
        private const val betaUrl = "https://beta.shop-api.example"
        private const val devUrl = "http://dev.shop-api.example"

        fun getReleaseUrl(): String {
            // The system property czyp.api.url points the app at another server, e.g. the stand-in.
            return System.getProperty("czyp.api.url", "https://www.shop-api.example")
        }

        /**
         * defaultUrl and apiUrl are getters, so the system property is read each time they are
         * accessed. ApiProvider reads apiUrl only once, when it builds the client, so a later
         * change to the property does not affect the api already built.
         */
        val defaultUrl: String
            get() {
                return getReleaseUrl()
            }

        val apiUrl: String
            get() {
                // Retrofit needs a base URL ending in a slash; relative paths such as pub/login
                // are appended after /api/b/.
                return defaultUrl + "/api/b/"
            }
    }

    @FormUrlEncoded
    @POST("pub/login")
    fun login(@Field("mobile") mobile: String,
              @Field("password") password: String,
              @Field("ccc") ccc: String): Observable<User>

    @FormUrlEncoded
    @POST("open/shop")
    fun openShop(@Field("invite_code") inviteCode: String): Observable<OpenShop>

    @GET("shop/status")
    fun getShopStatus(): Observable<Int>

    @GET("shop/check/{code}")
    fun checkShopInvite(@Path("code") code: String): Observable<Invitee>

    @GET("home")
    fun getHome(): Observable<Home>

    /**
     * Retrofit leaves a null search out of the query string, while status is always sent.
     */
    @GET("home/order")
    fun getOrders(@Query("page") page: Int, @Query("limit") pageSize: Int, @Query("status") status: Int,
                  @Query("search") search: String?): Observable<JsonObject>

    /**
     * isNew is sent as true or false; a null search or order drops that parameter.
     */
    @GET("home/user")
    fun getCustomers(@Query("page") page: Int,
                     @Query("limit") pageSize: Int,
                     @Query("is_new") isNew: Boolean,
                     @Query("search") search: String?,
                     @Query("sort") sort: Int,
                     @Query("order") order: String?): Observable<JsonObject>

    @GET("aliyun/oss/sts")
    fun getOssToken(): Observable<OssToken>

    @GET("home/info")
    fun getShopInfo(): Observable<ShopInfo>

    @GET("home/overview/user")
    fun getCustomerOverview(): Observable<JsonObject>

    @GET("home/user/{uid}/order")
    fun getCustomerOrders(@Path("uid") uid: Int, @Query("page") page: Int, @Query("limit") pageSize: Int): Observable<JsonObject>

    @FormUrlEncoded
    @POST("home/info")
    fun updateShopInfo(
            @Field("logo") logo: String?,
            @Field("name") name: String?,
            @Field("cover") cover: String?,
            @Field("notice") notice: String?): Observable<String>

    @GET("home/overview/order")
    fun getOrderOverview(): Observable<OrderOverview>

    @GET("home/cate")
    fun getCategories(): Observable<JsonObject>

    @GET("home/goods")
    fun getGoods(@Query("page") page: Int, @Query("limit") pageSize: Int, @Query("cate") categoryId: Int): Observable<JsonObject>

    @GET("home/profit/overview")
    fun getIncomeOverview(): Observable<IncomeOverview>

    @GET("home/order/{id}")
    fun getOrder(@Path("id") id: Int): Observable<Order>

    @GET("home/user/{uid}")
    fun getCustomerDetail(@Path("uid") uid: Int): Observable<CustomerDetail>

    @GET("home/profit/list")
    fun getProfitList(@Query("page") page: Int, @Query("limit") pageSize: Int): Observable<JsonObject>

    @GET("home/cash")
    fun getCashRecords(@Query("page") page: Int, @Query("limit") pageSize: Int): Observable<JsonObject>

    @GET("home/add/cash/check")
    fun checkAddCash(): Observable<JsonObject>

    @FormUrlEncoded
    @POST("home/add/cash")
    fun addCash(@Field("amount") amount: Int): Observable<String>

    @FormUrlEncoded
    @POST("home/user/{uid}/memo")
    fun updateCustomerMemo(@Path("uid") uid: Int, @Field("memo") memo: String): Observable<Customer>

    /**
     * keyword and category may be null; each null is omitted from the query.
     */
    @GET("home/search/goods")
    fun searchGoods(@Query("name") keyword: String?, @Query("cate") category: Int?, @Query("page") page: Int,
                    @Query("limit") pageSize: Int): Observable<JsonObject>

    @GET("home/order/{id}/item/{oiid}/refund/process")
    fun getRefundProcess(@Path("id") orderId: Int, @Path("oiid") orderItemId: Int): Observable<JsonObject>

    /**
     * A POST with no body: only the uid in the path identifies the customer.
     */
    @POST("home/user/{uid}/star")
    fun starCustomer(@Path("uid") uid: Int): Observable<Customer>

    @GET("home/star/user")
    fun getStarredCustomers(@Query("page") page: Int, @Query("limit") pageSize: Int): Observable<JsonObject>

    @GET("home/recently/search")
    fun getRecentSearches(): Observable<JsonObject>

    @DELETE("home/recently/search")
    fun clearRecentSearches(): Observable<String>

    @GET("cms/prod")
    fun getCmsProducts(@Query("name") name: String): Observable<JsonObject>

    /**
     * The fixed name=home is written into the path, and Retrofit keeps it as a query parameter.
     */
    @GET("cms/page?name=home")
    fun getCmsPage(): Observable<JsonObject>

    @GET("cms/service")
    fun getCmsService(@Query("name") name: String): Observable<JsonObject>

    @GET("home/goods/{productId}")
    fun getProduct(@Path("productId") productId: Int): Observable<Product>

    /**
     * This uses the same path as getCategories, and both return the raw JsonObject.
     */
    @GET("home/cate")
    fun getCategoryTree(): Observable<JsonObject>

    @GET("home/order/{id}/express")
    fun getOrderExpress(@Path("id") orderId: Int): Observable<JsonObject>

    /**
     * Paths starting with v1/ still resolve under apiUrl; pick and unpick share one path and
     * differ only by HTTP method.
     */
    @POST("v1/home/goods/pick/{pid}")
    fun pickGoods(@Path("pid") productId: Int): Observable<String>

    @DELETE("v1/home/goods/pick/{pid}")
    fun unpickGoods(@Path("pid") productId: Int): Observable<String>

    @GET("v1/home/goods/pick")
    fun getPickedGoods(): Observable<JsonObject>

    @GET("latestversion")
    fun getLatestVersion(): Observable<AppVersionInfo>

    /**
     * Exchanges a WeChat authorization code for the same User type that login returns.
     */
    @FormUrlEncoded
    @POST("app/auth/wx")
    fun loginWithWechat(@Field("code") code: String): Observable<User>

    @GET("v1/home/prod/{tagId}")
    fun getTag(@Path("tagId") tagId: Int): Observable<Tag>

    @GET("v1/home/discount/{did}")
    fun getDiscount(@Path("did") discountId: Int): Observable<Discount>
}
