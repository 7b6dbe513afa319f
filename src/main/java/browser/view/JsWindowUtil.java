/*
 * Builds the home screen's bottom sheet that lists injectable scripts together with installed
 * browser extensions, each row with its own controls. loadAndShow rebuilds the merged list on a
 * pool thread while the sheet is shown at once, then hands a copy to the list adapter on the UI
 * thread. A boolean preference under "JSFROZZ" drives the header, switching between a frozen
 * button and a tip text. getView picks the row kind from the item's MD5: an empty one gives an
 * extension row, anything else a script row with an on/off switch and, if it has menu entries, a
 * popup menu. A single shared instance lives until destory clears it.
 */
package browser.view;

import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.prefs.BookmarkPrefs;
import app.util.AppUtils;
import app.util.HashUtils;

import browser.ui.activities.HomeActivity;
import browser.utils.VellaNexCrxUtil;

import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.norvanex.modulebase.beans.PlugMenuBean;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.views.Float3Menu;
import com.norvanex.modulecommon.BaseBottomSheet;
import com.norvanex.modulefunc.beans.CrxNet;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;

import java.util.ArrayList;

import app.image.ImageLoader;

/**
 * Keeps one lazily created instance bound to the HomeActivity passed on the first getInstance
 * call. Later calls return that same instance, whatever activity they pass, until destory resets
 * it.
 */
public class JsWindowUtil extends BaseBottomSheet {
    /**
     * Working list that each loadAndShow rebuilds on the pool thread. The adapter only ever
     * receives copies of it, never this list itself.
     */
    private ArrayList<JSFromNetBean> jsList;
    ListView listView;
    private static JsWindowUtil instance;

    private HomeJsWindowAdapter adapter;
    boolean ready;

    /**
     * Synchronized so that concurrent first calls create only one instance. The argument is
     * ignored once an instance exists.
     */
    public static synchronized JsWindowUtil getInstance(HomeActivity mContext1) {
        if (instance == null) {
            instance = new JsWindowUtil(mContext1);
        }
        return instance;
    }

    @Override
    public void initDialog() {
        initViews();
        buildDialog();
        ready = true;
    }

    /**
     * Only stores the context; the views are created later by initDialog.
     */
    public JsWindowUtil(HomeActivity mContext) {
        this.mContext = mContext;
    }

    private void initViews() {
        mMDrawercontentView = LayoutInflater.from(mContext).inflate(R.layout.jswindow_layout, null);
        listView = mMDrawercontentView.findViewById(R.id.lv_all);
        mMDrawercontentView.findViewById(R.id.iv_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mMDrawercontentView.findViewById(R.id.iv_frozzen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks for confirmation first. Confirming stores false under JSFROZZ and refreshes
                // the header, so the button hides and the tip text appears.
                AppUtils.showMessage(mContext, -1, R.string.tip, R.string.tuozhan_froz_tip, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        BookmarkPrefs.setBoolean("JSFROZZ", false);
                        refreshFrozenState();
                        return false;
                    }
                });
            }
        });
        mMDrawercontentView.findViewById(R.id.iv_web_ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(new Intent(mContext, SupportJSActivity.class));
            }
        });
    }

    /**
     * Any active action mode on the activity is finished first. The sheet is shown before the
     * background rebuild completes, so it can briefly show the previous items until the UI-thread
     * update lands. A null jsbeans gives a list of extensions only.
     */
    public synchronized void loadAndShow(ArrayList<JSFromNetBean> jsbeans) {
        if (((HomeActivity) mContext).mActionMode != null) {
            ((HomeActivity) mContext).mActionMode.finish();
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                //plugins
                ArrayList<VellaNexCrxBean> vellaNexCrxModels = BaseApplication.getAppContext().getCrxList();
                // Cleared on every call so that entries from an earlier load never carry over into
                // this one.
                if (jsList == null) {
                    jsList = new ArrayList<>();
                }
                jsList.clear();

                if (jsbeans != null) {
                    jsList.addAll(jsbeans);
                }
                // Extensions whose local status equals NOUSE are skipped. Each other extension
                // becomes a script bean with no MD5 set here, and getView treats an empty MD5 as
                // an extension row.
                for (int i = 0; i < vellaNexCrxModels.size(); i++) {
                    if (vellaNexCrxModels.get(i).getLocalStatus() == CrxNet.StatusType.NOUSE.getState())
                        //没有使用的不显示
                        continue;
                    // A failure while building one entry, for example if getBrowser_action returns
                    // null, is printed and skips only that extension.
                    try {
                        JSFromNetBean jsFromNetBean = new JSFromNetBean();
                        jsFromNetBean.setJssimpletitie(vellaNexCrxModels.get(i).getName());
                        // The extension ID becomes the key that getView later uses for the badge
                        // lookup, the dialog and the reload.
                        jsFromNetBean.setJskey(vellaNexCrxModels.get(i).getID());
                        // The content field carries the icon location, built as path + "/" +
                        // icons; a path /data/x with icons icon.png gives /data/x/icon.png, which
                        // getView loads as the row image.
                        jsFromNetBean.setJsconttent(vellaNexCrxModels.get(i).getPath() + "/" + vellaNexCrxModels.get(i).getIcons());
                        jsFromNetBean.setJscourse(vellaNexCrxModels.get(i).getBaseUrl(vellaNexCrxModels.get(i).getBrowser_action().getDefault_popup()));
                        jsList.add(jsFromNetBean);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }


                ((HomeActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The adapter gets a fresh copy, so a later clear of jsList on the pool
                        // thread cannot change the rows the ListView is drawing.
                        ArrayList<JSFromNetBean> copyhis = new ArrayList<>(jsList);
                        // The first load creates and attaches the adapter; each later load swaps
                        // in the new data and notifies the list.
                        if (adapter == null) {
                            adapter = new HomeJsWindowAdapter(copyhis);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.setData(copyhis);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
        // The header state and the title colour are set again on every show: white text in night
        // mode, black otherwise.
        super.show();
        refreshFrozenState();
        TextView tv_title = mMDrawercontentView.findViewById(R.id.tv_title);
        if (com.norvanex.modulefunc.activitys.BaseApplication.getAppContext().isNightMode()) {
            tv_title.setTextColor(0xffffffff);
        } else {
            tv_title.setTextColor(0xff000000);
        }

    }

    /**
     * JSFROZZ defaults to true when unset. True shows the frozen button and hides the tip; false
     * shows the tip and hides the button.
     */
    private void refreshFrozenState() {
        boolean tuozhanis = BookmarkPrefs.getBoolean("JSFROZZ", true);
        TextView tv_tip = mMDrawercontentView.findViewById(R.id.tv_frotip);
        ImageView iv_froz = mMDrawercontentView.findViewById(R.id.iv_frozzen);
        if (tuozhanis) {
            tv_tip.setVisibility(View.GONE);
            iv_froz.setVisibility(View.VISIBLE);
        } else {
            tv_tip.setVisibility(View.VISIBLE);
            iv_froz.setVisibility(View.GONE);
        }
        // The listener is set again on each refresh and replaces the previous one. A tap stores
        // true and hides the tip; the button comes back on the next refresh.
        tv_tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkPrefs.setBoolean("JSFROZZ", true);
                tv_tip.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void destory() {
        instance = null;
    }

    /**
     * getItem returns the position rather than the bean; rows read their beans straight from
     * mlists.
     */
    public class HomeJsWindowAdapter extends BaseAdapter {
        ArrayList<JSFromNetBean> mlists;
        /**
         * Raw screen coordinates of the last touch on any row's more button, shared by all rows
         * and used to place that row's popup menu.
         */
        int rawX = 0, rawY = 0;

        public HomeJsWindowAdapter(ArrayList<JSFromNetBean> get) {
            mlists = get;
        }

        @Override
        public int getCount() {
            return mlists.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Only swaps the reference; the caller must call notifyDataSetChanged afterwards, as
         * loadAndShow does.
         */
        public void setData(ArrayList<JSFromNetBean> copyhis) {
            this.mlists = copyhis;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the recycled view is ignored. Because of
            // that, no listener or visibility setting from an earlier item can leak into this row.
            view = View.inflate(mContext, R.layout.jswindow_list_item, null);
            ImageView iv_icon = view.findViewById(R.id.iv_icon);
            TextView tv_title = view.findViewById(R.id.tv_title);
            TextView tv_band = view.findViewById(R.id.tv_band);
            ImageView iv_more = view.findViewById(R.id.iv_more);
            ImageView tv_fresh = view.findViewById(R.id.tv_fresh);
            TextView tv_banquan = view.findViewById(R.id.tv_banquan);
            View iv_go = view.findViewById(R.id.iv_go);
            SwitchCompat tv_status = view.findViewById(R.id.tv_status);
            JSFromNetBean item = mlists.get(i);
            tv_title.setText(item.getJssimpletitie());
            String status = item.getJsistesting();
            // An extension row shows the icon and the go arrow and hides the switch. Tapping the
            // row opens the extension's dialog and dismisses the sheet.
            if (TextUtils.isEmpty(item.getMd5())) {
                //扩展插件（没有md5）
                iv_icon.setVisibility(View.VISIBLE);
                ImageLoader.with(iv_icon.getContext()).load(item.getJsconttent()).into(iv_icon);
                tv_status.setVisibility(View.GONE);
                iv_go.setVisibility(View.VISIBLE);
                tv_status.setOnClickListener(null);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        VellaNexCrxUtil.getInstance().showCrxDialog(mContext, item.getJskey());
                        dismiss();
                    }
                });
                // The badge is looked up by the extension key. If no extension matches, the badge
                // keeps the visibility given by the inflated layout.
                VellaNexCrxBean vellaNexCrxBean = BaseApplication.getAppContext().getCrxList(item.getJskey());
                if (vellaNexCrxBean != null) {
                    String text = vellaNexCrxBean.getBadgeText();
                    tv_band.setText(text);
                    if (TextUtils.isEmpty(text)) {
                        tv_band.setVisibility(View.GONE);
                    } else
                        tv_band.setVisibility(View.VISIBLE);
                }
                tv_fresh.setVisibility(View.VISIBLE);
                tv_fresh.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Spins the refresh icon around its centre from 0 to 360 degrees over 1000
                        // ms. A repeat count of 1 plays it twice, about 2 s in all, and fillAfter
                        // false leaves the icon at its original angle afterwards.
                        RotateAnimation rotateAnimation = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
                        rotateAnimation.setDuration(1000);
                        rotateAnimation.setRepeatCount(1);
                        rotateAnimation.setFillAfter(false);
                        v.startAnimation(rotateAnimation);
                        VellaNexCrxUtil.getInstance().reloadAndShow(mContext, item.getJskey());
                    }
                });
                iv_more.setVisibility(View.GONE);


            } else {
                //jiaoben插件
                if (item.getPlugMenuBeans() != null && item.getPlugMenuBeans().size() > 0) {
                    iv_more.setVisibility(View.VISIBLE);
                    tv_band.setVisibility(View.GONE);
                    iv_icon.setVisibility(View.GONE);
                    tv_status.setVisibility(View.VISIBLE);
                    tv_fresh.setVisibility(View.GONE);
                    iv_go.setVisibility(View.GONE);
                    tv_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // The setChecked calls below run after this listener is attached. This
                            // check ignores those programmatic changes, so only real taps are
                            // stored.
                            if (!buttonView.isPressed())
                                return;
                            // The state is stored per script and per page: for key "abc" and
                            // pageKey "home", the preference name is the MD5 of "pageset:abchome".
                            String key = "pageset:" + item.getJskey() + ((HomeActivity) mContext).pageKey;
                            BookmarkPrefs.setBoolean(HashUtils.md5(key), isChecked);
                        }
                    });
                    // Status "0" checks the switch. "2" leaves it unchecked and shows tv_banquan.
                    // Any other value, including null, leaves it unchecked with tv_banquan hidden.
                    if (TextUtils.equals(status, "0")) {
                        tv_status.setChecked(true);
                        tv_banquan.setVisibility(View.GONE);
                    } else if (TextUtils.equals(status, "2")) {
                        tv_banquan.setVisibility(View.VISIBLE);
                        tv_status.setChecked(false);
                    } else {
                        tv_banquan.setVisibility(View.GONE);
                        tv_status.setChecked(false);
                    }
                    // Returns false so the touch is not consumed and the click listener below
                    // still fires, using the coordinates just recorded.
                    iv_more.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            rawX = (int) event.getRawX();
                            rawY = (int) event.getRawY();
                            return false;
                        }
                    });

                    // Menu entries are added in the same order as getPlugMenuBeans, so the clicked
                    // index k maps back to the same bean. Its function is run through loadJs with
                    // a "javascript:" prefix, and any exception is swallowed.
                    iv_more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ArrayList<com.norvanex.modulebase.beans.MenuItem> menuItems = new ArrayList<>();

                            Float3Menu mFloat3Menu = new Float3Menu((HomeActivity) mContext);
                            for (PlugMenuBean plugMenuBean : item.getPlugMenuBeans())
                                menuItems.add(new com.norvanex.modulebase.beans.MenuItem(plugMenuBean.getName()));
                            mFloat3Menu
                                    .items(menuItems);
                            mFloat3Menu.show(new Point(rawX, rawY));
                            mFloat3Menu.setOnItemClickListener(new Float3Menu.OnItemClickListener() {
                                @Override
                                public void onItemClick(View v, int k) {
                                    try {
                                        ((HomeActivity) mContext).webTab.loadJs("javascript:" + item.getPlugMenuBeans().get(k).getFun());
                                    } catch (Exception ex) {

                                    }
                                }
                            });

                        }
                    });
                } else {
                    // A script row without menu entries uses the same switch and status logic, but
                    // the more button stays hidden.
                    tv_band.setVisibility(View.GONE);
                    iv_icon.setVisibility(View.GONE);
                    tv_status.setVisibility(View.VISIBLE);
                    iv_go.setVisibility(View.GONE);
                    tv_status.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (!buttonView.isPressed())
                                return;
                            String key = "pageset:" + item.getJskey() + ((HomeActivity) mContext).pageKey;
                            BookmarkPrefs.setBoolean(HashUtils.md5(key), isChecked);
                        }
                    });
                    if (TextUtils.equals(status, "0")) {
                        tv_status.setChecked(true);
                        tv_banquan.setVisibility(View.GONE);
                    } else if (TextUtils.equals(status, "2")) {
                        tv_banquan.setVisibility(View.VISIBLE);
                        tv_status.setChecked(false);
                    } else {
                        tv_banquan.setVisibility(View.GONE);
                        tv_status.setChecked(false);
                    }
                    iv_more.setVisibility(View.GONE);
                }

            }
            return view;
        }
    }

}
