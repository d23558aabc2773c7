/*
 * Describes the remote API as Retrofit 1 calls, which YJServiceUtil turns into a working proxy.
 * Every method returns void and takes a Callback, so each request runs asynchronously and its
 * parsed result or error goes to that callback. Path values are placed into the URL template,
 * Query and QueryMap values are appended as query parameters, and Body objects are serialized by
 * the RestAdapter's converter.
 */
package xyz.sylario.sylario.net;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

import xyz.sylario.sylario.net.model.ListResponse;
import xyz.sylario.sylario.net.model.MyImages;
import xyz.sylario.sylario.net.model.TagsResponse;
import xyz.sylario.sylario.net.model.UploadResponse;
import xyz.sylario.sylario.net.model.UserInfo;

public interface YJService {

    @GET("/list")
    void getList(@Query("lastId") String lastId, Callback<ListResponse> callback);

    @GET("/listLarger")
    void getListLarger(
            @Query("latestId") String latestId,
            Callback<ListResponse> callback);

    @GET("/listRandom")
    void getListRandom(Callback<ListResponse> callback);

    @GET("/isAdmin/{user_id}")
    void isAdmin(@Path("user_id") long id, Callback<UploadResponse> cb);

    /**
     * Puts the user id, image id and agree flag into the path and sends the image itself as the
     * request body.
     */
    @POST("/shenhe/{user_id}/{image_id}/{agree}")
    void shenhe(@Path("user_id") String id, @Path("image_id") long imageId,
                @Path("agree") int agree, @Body MyImages.MyImage image, Callback<UploadResponse> cb);

    /**
     * The whole MyImages collection goes in a single request body.
     */
    @POST("/uploads/{user_id}")
    void uploads(@Path("user_id") String id, @Body MyImages images, Callback<UploadResponse> cb);

    @POST("/uploadshenhe/{user_id}")
    void uploadshenhe(@Path("user_id") String id, @Body MyImages images, Callback<UploadResponse> cb);

    @GET("/search/{query}")
    void search(@Path("query") String query, Callback<ListResponse> cb);

    @GET("/itemsbytag")
    void getItemsByTag(Callback<ListResponse> cb);

    @GET("/thumb/{image_id}")
    void thumb(@Path("image_id") long imageId, Callback<UploadResponse> cb);

    @GET("/share/{image_id}")
    void share(@Path("image_id") long imageId, Callback<UploadResponse> cb);

    @GET("/collection/{user_id}")
    void getColloctions(@Path("user_id") String userId, Callback<ListResponse> cb);

    @GET("/ignore/{user_id}/{image_id}")
    void ignore(@Path("user_id") long userId, @Path("image_id") long imageId, Callback<UploadResponse> cb);

    @GET("/addtag")
    void addTag(@Query("tag") String tag, Callback<ListResponse> cb);

    @GET("/hottags")
    void getHotTags(Callback<TagsResponse> cb);

    @GET("/tags")
    void getTags(Callback<TagsResponse> cb);

    @GET("/listtag")
    void listTag(@Query("tag") String tag, Callback<ListResponse> cb);

    /**
     * Sends the user id, file size and md5 as query parameters, and the answer comes back as an
     * UploadResponse.
     */
    @GET("/issame")
    void isSame(@Query("user_id") long userId, @Query("file_size") long fileSize, @Query("md5") String md5, Callback<UploadResponse> cb);

    @GET("/getEdit2")
    void getEdit(Callback<MyImages.MyImage> cb);

    /**
     * Each map entry becomes its own query parameter, so the caller decides which fields are sent.
     */
    @GET("/upload")
    void upload(@QueryMap Map<String, String> options, Callback<UploadResponse> cb);

    /**
     * Sends the referee UserInfo as the body, and the reply is parsed as a UserInfo as well.
     */
    @POST("/register")
    void register(@Body UserInfo refereeUserInfo, Callback<UserInfo> cb);

}
