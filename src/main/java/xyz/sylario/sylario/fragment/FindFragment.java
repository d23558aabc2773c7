/*
 * Shows the stored user or a login prompt, and wires rows for the collection, clearing the
 * database, feedback, about and a suffix switch. ButterKnife binds the views in onCreateView.
 * updateUserView, which needs those views, runs from onActivityCreated. registerUser sends the
 * stored user to the server and refreshes the view when errcode is 0. On any other code or a
 * network failure, it overwrites the stored user with an empty UserInfo.
 */
package xyz.sylario.sylario.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.rey.material.widget.Switch;
import com.umeng.fb.FeedbackAgent;

import retrofit.RetrofitError;

import xyz.sylario.sylario.MainTabActivity;
import xyz.sylario.sylario.R;
import xyz.sylario.sylario.activity.AboutActivity;
import xyz.sylario.sylario.activity.CollectionActivity;
import xyz.sylario.sylario.net.YJServiceUtil;
import xyz.sylario.sylario.net.model.UserInfo;
import xyz.sylario.sylario.util.SharedPreferenceUtil;
import xyz.sylario.sylario.util.ToastUtil;

public class FindFragment extends Fragment {

	public static final String ARG_PAGE = "ARG_PAGE";

	/*
	 * 个人信息
	 */
	@Bind(R.id.rl_register)
	RelativeLayout rl_register;
	@Bind(R.id.iv_avatar)
	SimpleDraweeView iv_avatar;
	@Bind(R.id.tv_user_name)
	TextView tv_user_name;

	/*
	 * 快速操作
	 */
	@Bind(R.id.rl_collect)
	RelativeLayout rl_collect;
	@Bind(R.id.rl_clear_cache)
	RelativeLayout rl_clear_cache;

	/*
	 * 其他
	 */
	@Bind(R.id.rl_about)
	RelativeLayout rl_about;
	@Bind(R.id.rl_feedback)
	RelativeLayout rl_feedback;


	/**
	 * Defaults to 3 but is replaced from the arguments in onCreate.
	 */
	private int page = 3;

	/*
	 * 是否带后缀
	 */
	@Bind(R.id.sw_switch)
	Switch sw_switch;
	/**
	 * Local copy of the suffix preference. The switch listener flips it instead of reading the new
	 * state, so it must start equal to the switch.
	 */
	boolean suffix;

	/**
	 * Build instances through this factory: onCreate reads ARG_PAGE from the arguments, and
	 * getArguments() is null without them.
	 */
	public static FindFragment newInstance(int page) {
		Bundle args = new Bundle();
		args.putInt(ARG_PAGE, page);
		FindFragment fragment = new FindFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = getArguments().getInt(ARG_PAGE);
		Log.w("FindFragment", "onCreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_tab_find, container, false);
		// Binding here fills the @Bind fields before onActivityCreated calls updateUserView.
		ButterKnife.bind(this, view);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.w("tab3", "onActivityCreated");
		updateUserView();
	}

	/**
	 * Each call reloads the stored user and replaces, rather than adds, the click and switch
	 * listeners.
	 */
	public void updateUserView() {


		UserInfo userInfo = SharedPreferenceUtil.getUserInfo(getActivity());
		if (userInfo != null) {
			iv_avatar.setImageURI(Uri.parse(userInfo.getAvatar()));
			tv_user_name.setText(userInfo.getNickname());
		} else {
			iv_avatar.getHierarchy().setFailureImage(R.mipmap.default_image_load_fail_user);
			iv_avatar.setImageURI(Uri.parse("res://xyz.sylario.sylario/" + R.mipmap.default_image_load_fail_user));
			tv_user_name.setText("QQ/微信登录");
			// Tapping the header starts login only in the logged-out branch, and the cast requires
			// the host to be a MainTabActivity.
			rl_register.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MainTabActivity activity = (MainTabActivity)getActivity();
					activity.login(false);
				}
			});
		}


		rl_clear_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletes the whole database file named sylario2.db, not just cached images.
				getActivity().deleteDatabase("sylario2.db");
				ToastUtil.show(getActivity(), "清空成功");
			}
		});

		rl_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FeedbackAgent agent = new FeedbackAgent(getActivity());
				agent.setWelcomeInfo("请填写您的意见和建议，我会尽快给您答复");
				agent.startFeedbackActivity();
			}
		});


		rl_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
			}
		});

		rl_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CollectionActivity.class);
				startActivity(intent);
			}
		});

		suffix = SharedPreferenceUtil.getSuffix(getActivity());
		// The saved value is applied before the listener is attached, so loading it does not
		// trigger a flip and a write.
		sw_switch.setChecked(suffix);

		sw_switch.setOnCheckedChangeListener(new Switch.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(Switch view, boolean checked) {
				// Toggling the field instead of using checked works only because both start equal,
				// as set just above.
				suffix = !suffix;
				SharedPreferenceUtil.setSuffix(getActivity(), suffix);
			}
		});

	}

	/**
	 * Without a stored user there is nothing to send, so only the view is refreshed.
	 */
	public void registerUser(){
		final UserInfo userInfo = SharedPreferenceUtil.getUserInfo(getActivity());
		if (userInfo == null) {
			updateUserView();
			return;
		}
		YJServiceUtil	.createService(getActivity()).register(userInfo, new retrofit.Callback() {
					@Override
					public void success(Object o, retrofit.client.Response response) {
						handleLogin((UserInfo) o, response);
					}

					public void handleLogin(UserInfo info, retrofit.client.Response response){
						// On errcode 0, the server id is stored before the view is refreshed.
						if (info.getErrcode() == 0) {
							ToastUtil.show(getActivity(), "服务器登录成功, id= " + info.getId());
							SharedPreferenceUtil.setId(getActivity(), info.getId());
							updateUserView();
						} else {
							// Storing an empty UserInfo through login is how a rejected
							// registration resets the saved user.
							SharedPreferenceUtil.login(getActivity(), new UserInfo());
							ToastUtil.show(getActivity(), "服务器登录失败， 稍后请重试");
						}
					}

					@Override
					public void failure(RetrofitError error) {
						error.printStackTrace();
						SharedPreferenceUtil.login(getActivity(), new UserInfo());
						ToastUtil.show(getActivity(), "服务器登录失败， 稍后请重试");
					}
				});

	}
}
