/*
 * Shows a grid of launcher-icon entries, each with a title and an image loaded either from an http
 * URL or from a drawable named by the image string. Tapping an icon opens a confirmation dialog.
 * On OK, entries whose URL starts with "chrome" or "ktllq" are recorded through LauncherIconDao
 * and stay in the list. Other entries set an MMKV flag keyed by toIconKey and are removed from the
 * list. Both paths clear LauncherIconManager's cache flag and post UpdateGridFirstEvent.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.database.dao.LauncherIconDao;
import app.image.ImageLoader;
import app.prefs.BrowserSettings;
import app.prefs.MmkvPrefs;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulefunc.utils.PanelUtils;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.utils.LauncherIconManager;

import java.util.ArrayList;

public class LauncherIconAdapter extends RecyclerView.Adapter<LauncherIconAdapter.IconViewHolder> {

    /**
     * The order matters: toIconKey returns an entry from this array by index.
     */
    static String[] iconKeys = new String[]{
            BrowserSettings.movieKey,
            BrowserSettings.news500Key,
            BrowserSettings.shopKey,
            BrowserSettings.transKey,
            BrowserSettings.musicKey,
            BrowserSettings.vipsKey,
            BrowserSettings.jxuanKey,
            BrowserSettings.zjbbKey,
            BrowserSettings.xspKey,
            BrowserSettings.chatKey,
    };

    private final ArrayList<LauncherIconBean> items;

    private final Context context;
    private final PanelUtils.TabSelectListener listener;

    public LauncherIconAdapter(ArrayList<LauncherIconBean> items, Context context, PanelUtils.TabSelectListener tabSelectListener) {
        this.items = items;
        this.context = context;
        this.listener = tabSelectListener;
    }


    /**
     * Maps a path code to an entry of iconKeys through an index. For example, "2" gives index 3,
     * which is transKey, and "7" gives index 1, which is news500Key. Any code not listed,
     * including null, returns null.
     */
    public static String toIconKey(String path) {
        int index = -1;
        if (TextUtils.equals(path, "0")) {
            index = 0;
        } else if (TextUtils.equals(path, "2")) {
            index = 3;
        } else if (TextUtils.equals(path, "1")) {
            index = 2;
        } else if (TextUtils.equals(path, "7")) {
            index = 1;
        } else if (TextUtils.equals(path, "8")) {
            index = 4;
        } else if (TextUtils.equals(path, "9")) {
            index = 5;
        } else if (TextUtils.equals(path, "12")) {
            index = 6;
        } else if (TextUtils.equals(path, "13")) {
            index = 7;
        } else if (TextUtils.equals(path, "10")) {
            index = 8;
        } else if (TextUtils.equals(path, "523")) {
            index = 9;
        }

        if (index == -1) return null;
        return iconKeys[index];
    }


    @Override
    public void onBindViewHolder(@NonNull IconViewHolder holder, int position) {
        // When the title bean is null, the title and image are left as they were from the view's
        // previous bind.
        LauncherIconTitleBean data = items.get(position).getTitle();

        if (data != null) {
            String title = data.getTitle();
            holder.title.setText(title);

            // URLs starting with http go to loadInto. Any other string is looked up as a drawable
            // name in the app package, and getIdentifier yields 0 when no such drawable exists.
            if (!TextUtils.isEmpty(data.getImg())) {
                if (data.getImg().startsWith("http")) {
                    ImageLoader.getInstance().loadInto(context, data.getImg(), holder.icon, 30);
                } else {
                    ImageLoader.getInstance().loadResource(context, context.getResources().getIdentifier(data.getImg(), "drawable", context.getPackageName()), holder.icon, 30);
                }
            }
        }

        // The listener captures the position at bind time. After a removal, notifyDataSetChanged
        // rebinds the rows, so each row's captured position is refreshed.
        holder.icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter's context must be an AppCompatActivity, or this cast throws.
                MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip),
                                context.getString(R.string.install_light))
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                String address = items.get(position).getUrl();
                                // These entries are inserted with the flag set to true and are not
                                // removed from the list.
                                if (address.startsWith("chrome") || address.startsWith("ktllq")) {
                                    LauncherIconTitleBean titleBean = items.get(position).getTitle();
                                    LauncherIconDao.insertLauncherIcon(titleBean != null ? titleBean.getTitle() : null, address, true);
                                    LauncherIconManager.getInstance(context).clearCacheFlag();
                                    org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
                                    return false;
                                }

                                // toIconKey returns null for unmapped URLs. Any exception from the
                                // put is swallowed so the removal below still happens.
                                try {
                                    MmkvPrefs.putBoolean(toIconKey(items.get(position).getUrl()), true);
                                } catch (Exception ignored) {

                                }
                                // Only the in-memory list shrinks; the full notify rebinds every
                                // row so later clicks use the shifted positions.
                                items.remove(position);
                                notifyDataSetChanged();
                                LauncherIconManager.getInstance(context).clearCacheFlag();
                                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
                                return false;
                            }
                        });
            }
        });
    }

    @NonNull
    @Override
    public IconViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_drag_light_app, parent, false);
        return new IconViewHolder(view);
    }


    public class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;

        public IconViewHolder(@NonNull View iconView) {
            super(iconView);
            icon = iconView.findViewById(R.id.civ_img);
            title = iconView.findViewById(R.id.item_title);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
