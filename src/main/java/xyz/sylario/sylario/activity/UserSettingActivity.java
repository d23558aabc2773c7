/*
 * Shows the stored user's avatar, nickname and id, and makes the exit text log the user out.
 * loadUserInfo reads the user from SharedPreferenceUtil, fills the views at once, and also asks
 * the server through isAdmin. When the reply's code is 0, the name gets an admin suffix and turns
 * orange; any other code or a failed call redraws the plain name. Every exit handler saves a
 * UserInfo with an empty user id through SharedPreferenceUtil.login, posts a QuitEvent on the
 * default EventBus and then finishes. If no user is stored, nothing is shown and the exit text
 * gets no handler.
 */
package xyz.sylario.sylario.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rey.material.widget.Switch;

import de.greenrobot.event.EventBus;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import xyz.sylario.sylario.R;
import xyz.sylario.sylario.event.QuitEvent;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.UploadResponse;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.SharedPreferenceUtil;

public class UserSettingActivity extends AppCompatActivity {

    @Bind(R.id.tv_name)
    TextView tv_name;

    @Bind(R.id.sw_switch)
    Switch sw_switch;

    @Bind(R.id.tv_exit)
    TextView tv_exit;

    @Bind(R.id.iv_avatar)
    SimpleDraweeView iv_avatar;
    private UserInfo userInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_setting);
        // Binding has to happen before loadUserInfo, which writes to the bound views.
        ButterKnife.bind(this);
        loadUserInfo();
    }

    private void loadUserInfo() {
        // Declared final so the anonymous callback and click handlers can read it.
        final UserInfo userInfo = SharedPreferenceUtil.getUserInfo(this);
        if(userInfo!=null){
            YJServiceUtil.createService(UserSettingActivity.this).isAdmin(userInfo.getId(), new Callback<UploadResponse>() {
                @Override
                public void success(UploadResponse uploadResponse, Response response) {
                    // A reply code of 0 is read as the user being an admin.
                    if (uploadResponse.getCode() == 0) {
                        String avatar = userInfo.getAvatar();

                        String nickName = userInfo.getNickname();
                        // For nickname "nick" and id 7 this shows "nick id=7" followed by the
                        // admin label.
                        tv_name.setText(nickName+" id="+userInfo.getId()+" 管理员");
                        tv_name.setTextColor(getResources().getColor(R.color.orange));
                        iv_avatar.setImageURI(Uri.parse(avatar));
                        tv_exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Saving a UserInfo whose user id is empty is how the logged-out
                                // state is recorded. The QuitEvent is posted before finishing, so
                                // subscribers hear of the logout.
                                UserInfo userInfo = new  UserInfo();
                                userInfo.setUserId("");

                                SharedPreferenceUtil.login(UserSettingActivity.this,userInfo);

                                EventBus.getDefault().post(new QuitEvent());
                                UserSettingActivity.this.finish();
                            }
                        });
                    }else {
                        // A non-zero code shows the name without the suffix. The text colour is
                        // left as it is, not reset.
                        String avatar = userInfo.getAvatar();

                        String nickName = userInfo.getNickname();
                        tv_name.setText(nickName+" id="+userInfo.getId());
                        iv_avatar.setImageURI(Uri.parse(avatar));
                        tv_exit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UserInfo userInfo = new  UserInfo();
                                userInfo.setUserId("");

                                SharedPreferenceUtil.login(UserSettingActivity.this,userInfo);

                                EventBus.getDefault().post(new QuitEvent());
                                UserSettingActivity.this.finish();
                            }
                        });
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // A network or server error produces the same plain display as a non-admin
                    // reply.
                    String avatar = userInfo.getAvatar();

                    String nickName = userInfo.getNickname();
                    tv_name.setText(nickName+" id="+userInfo.getId());
                    iv_avatar.setImageURI(Uri.parse(avatar));
                    tv_exit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            UserInfo userInfo = new  UserInfo();
                            userInfo.setUserId("");

                            SharedPreferenceUtil.login(UserSettingActivity.this,userInfo);

                            EventBus.getDefault().post(new QuitEvent());
                            UserSettingActivity.this.finish();
                        }
                    });
                }
            });

           // Runs right after the asynchronous request is queued, so the user is shown before the
           // reply arrives. The callback then replaces this text and exit handler.
           String avatar = userInfo.getAvatar();

            String nickName = userInfo.getNickname();
            tv_name.setText(nickName+" id="+userInfo.getId());
            iv_avatar.setImageURI(Uri.parse(avatar));
            tv_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UserInfo userInfo = new  UserInfo();
                    userInfo.setUserId("");

                    SharedPreferenceUtil.login(UserSettingActivity.this,userInfo);

                    EventBus.getDefault().post(new QuitEvent());
                    UserSettingActivity.this.finish();
                }
            });
        }
    }
}
