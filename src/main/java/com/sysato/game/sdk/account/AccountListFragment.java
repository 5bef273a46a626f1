/*
 * Shows the cached merged accounts as a list, with an add-account row on top, and turns a tap on
 * an account into a server authorization request. The listener id comes from the fragment
 * arguments and is used to report the outcome through AccountHelper. On success the account data
 * is passed to the listener and the host activity finishes. On error code -1001 the account is
 * removed, and then either the list refreshes or, if no accounts remain, the listener is told of
 * cancellation and the activity finishes. The host must be a QxAuthorizeActivity, since onAttach
 * casts to it.
 */
package com.sysato.game.sdk.account;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.b.a.a.c;
import com.sysato.game.sdk.account.model.ApiUsersAuthorizationResult;
import com.sysato.game.sdk.account.util.DisplayUtil;
import com.sysato.game.sdk.account.view.AccountItemView;
import com.sysato.game.sdk.account.view.AddAccountItemView;
import com.sysato.game.sdk.fragment.BaseFragment;
import com.sysato.game.sdk.utils.IdUtils;
import com.sysato.game.sdk.feedback.AvatarImageView;
import com.sysato.game.sdk.utils.ImageLoader;
import com.bravovio.web.ResponseCallback;

import java.util.List;

public class AccountListFragment extends BaseFragment {

    private ListView listView;
    private AccountAdapter adapter;
    /**
     * The same list object as AccountHelper's cache, so removals made there show up here.
     */
    private List<Account> accounts;
    private QxAuthorizeActivity activity;
    private int listenerId;

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only account rows carry an Account tag; a view with any other tag is ignored.
            Object tag = v.getTag();
            if (tag instanceof Account){
                showLoading(IdUtils.getString(activity,"account_authorization_loading"),false,null);

                final Account account = (Account) tag;
                // All tokens merged under this id go to the server in one request.
                ApiClient.authorize(account.tokens, new ResponseCallback() {
                    @Override
                    public String onResponse(int what, Bundle headers, Object result) {
                        // Loading is dismissed before the activity check, so it clears even when
                        // the result is then ignored.
                        dismissLoading();
                        String message = null;
                        if (getActivity() == null) {//界面已关闭(如旋转重建),不再处理
                            return null;
                        }
                        // A null result, or a result of another type, is reported as a network
                        // error.
                        if (result != null && result instanceof ApiUsersAuthorizationResult) {
                            ApiUsersAuthorizationResult auth = (ApiUsersAuthorizationResult) result;
                            // Success needs both the literal status "success" and non-null data; a
                            // success status without data falls into the failure branch.
                            if ("success".equals(auth.status) && auth.data != null) {
                                //授权成功，回传数据
                                AccountHelper.notifyAuthorized(listenerId,auth.data);
                                //结束activity
                                getActivity().finish();

                            } else {//授权失败
                                if (!TextUtils.isEmpty(auth.message)) {
                                    Toast.makeText(getActivity(), auth.message, Toast.LENGTH_SHORT).show();
                                }

                                // Only this error code removes the account; any other failure
                                // leaves the list as it is.
                                if (auth.errorCode == -1001) {//账号无效,需要删除
                                    // Records the tokens so the account stays hidden on later
                                    // scans, and drops it from the shared cache list.
                                    AccountHelper.removeAccount(activity, account);
                                    //刷新
                                    accounts  = AccountHelper.getCachedAccounts();
                                    //判断是否有帐号可用
                                    if (!AccountManager.hasAccounts(activity)) {
                                        // hasAccounts returns the cache that was just shrunk, so
                                        // it reflects the removal without a rescan.
                                        String noAccountMessage = IdUtils.getString(activity, "account_no_account");
                                        Toast.makeText(getActivity(),noAccountMessage, Toast.LENGTH_SHORT).show();
                                        //调用AccountListener通知授权失败
                                        AccountHelper.notifyCancelled(listenerId);
                                        getActivity().finish();
                                    }else{
                                        // The adapter reads the accounts field, which still points
                                        // at the shared cache list.
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                        }else{
                            //出错了，通知用户
                            message = IdUtils.getString(activity,"account_network_error");
                            Toast.makeText(getActivity(),message,Toast.LENGTH_SHORT).show();
                        }
                        // The network-error text is returned, and null is returned in every other
                        // case.
                        return message;
                    }
                });
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity throws ClassCastException.
        this.activity = (QxAuthorizeActivity) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        listView = new ListView(activity);
        listView.setDivider(null);
        return listView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        if (args != null){
            // Without arguments listenerId stays 0, which AccountHelper never hands out, so no
            // listener is notified.
            listenerId = args.getInt("extra_listener_id");
        }
        // Relies on an earlier scan having filled the cache; if it is still null, only the add row
        // shows.
        accounts = AccountHelper.getCachedAccounts();
        adapter = new AccountAdapter();
        listView.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Giving the root view focus lets it receive key events, so Back is routed to
        // activity.cancel.
        if (getView() != null) {//在Fragment中捕获返回键
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Acting only on ACTION_UP and returning true stops the key from being handled
                    // twice or passed on.
                    if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                        activity.cancel();
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    private class AccountAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // One extra row holds the add-account item: 3 accounts make 4 rows, and no accounts
            // make 1.
            return (accounts == null?0:accounts.size())+1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // Row 0 is type 1, the add row, and all other rows are type 0; two types keep recycled
            // views of the two classes apart.
            return position==0?1:0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            switch (getItemViewType(position)){
                case 0:
                    if (convertView == null){
                        view = new AccountItemView(activity);
                    }else{
                        view = convertView;
                    }
                    AvatarImageView avatarImageView = ((AccountItemView) view).avatarView;
                    TextView nameView = ((AccountItemView) view).nameView;
                    c iconList = ((AccountItemView) view).iconList;

                    // Positions shift by one for the add row, so row 1 shows accounts.get(0).
                    Account account = accounts.get(position-1);
                    nameView.setText(account.id+"("+account.nickname+")");
                    ImageLoader.getInstance(activity).displayImage(account.imageUrl,avatarImageView);
                    // A fresh adapter is set on each bind, showing one 16dp square image for each
                    // merged package icon.
                    iconList.setAdapter(new com.b.a.a.b<Drawable>(account.icons) {
                        @Override
                        public View a(com.b.a.a.a holder, int position, Drawable data) {
                            RelativeLayout layout = new RelativeLayout(activity);
                            ImageView imageView = new ImageView(activity);

                            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(DisplayUtil.dpToPx(activity,16),DisplayUtil.dpToPx(activity,16));
                            // The right margin of 5 is in pixels, not dp.
                            layoutParams.setMargins(0,0,5,0);
                            layout.addView(imageView);
                            imageView.setLayoutParams(layoutParams);

                            imageView.setImageDrawable(data);
                            return layout;
                        }
                    });
                    // The click listener reads this tag to learn which account was tapped.
                    view.setTag(account);
                    view.setOnClickListener(itemClickListener);
                    break;
                case 1:
                    if (convertView == null){
                        view = new AddAccountItemView(activity);
                    }else{
                        view = convertView;
                    }
                    break;
                default:
                    break;
            }
            return view;
        }
    }

}
