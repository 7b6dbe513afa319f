/*
 * RecyclerView adapter that renders launcher icon entries and reports taps and delete taps by
 * position to an IconActionListener. The entry whose id equals selectedId gets a highlighted
 * background. Each row takes its title, colours and image from the entry's LauncherIconTitleBean.
 * The image source is chosen from the prefix of the image string and the entry id, and the corner
 * radius comes from a stored preference read by loadIconRadius. setSelectedId only changes the
 * field, so callers must trigger a rebind themselves.
 */
package launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;

import app.image.ImageLoader;
import app.prefs.MmkvPrefs;

import java.util.ArrayList;

public class LauncherIconAdapter extends RecyclerView.Adapter {

    /**
     * Backing list, kept by reference rather than copied, so later binds see the caller's changes
     * to it.
     */
    private ArrayList<LauncherIconBean> icons;
    private LayoutInflater inflater;
    private int initialId = -1;
    private final IconActionListener listener;
    private final Context context;
    /**
     * Id of the highlighted entry, compared with each entry's getId() and not with positions.
     */
    private int selectedId;
    /**
     * Corner radius passed to ImageLoader for most image loads, read from the HOMERADIUS
     * preference with a default of 100.
     */
    private int iconRadius;

    public LauncherIconAdapter(Context context, ArrayList<LauncherIconBean> list, int selectedId, IconActionListener listener) {
        icons = list;
        this.context = context;
        this.selectedId = selectedId;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        loadIconRadius();
    }

    /**
     * Rows that are already bound keep the old radius until they are bound again.
     */
    public void loadIconRadius(){
        iconRadius=MmkvPrefs.getInt("HOMERADIUS", 100);
    }

    public int getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(int selectedId) {
        this.selectedId = selectedId;
    }

    @Override
    public int getItemCount() {
        return icons == null ? 0 : icons.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder_, int position) {
        if (holder_ instanceof IconViewHolder){
            IconViewHolder holder= (IconViewHolder) holder_;
            // With selectedId 5, only rows whose entry id is 5 get the blue drawable. Resource 0
            // clears a highlight left on a recycled view.
            if (selectedId == icons.get(position).getId()) {
                holder.background.setBackgroundResource(R.drawable.ignore_allblue_small_readow);
            } else {
                holder.background.setBackgroundResource(0);
            }
            // Both listeners capture the position from bind time, and they report that position
            // until the row is rebound.
            holder.background.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSelect(position);
                }
            });
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener!=null){
                        listener.onDelete(position);
                    }
                }
            });

            LauncherIconTitleBean titleBean = icons.get(position).getTitle();
            // Rows without a title bean keep the text, image and visibility left on the recycled
            // view.
            if (titleBean != null) {
                String title = titleBean.getTitle();
                holder.titleView.setText(title);
                try {
                    // A colour of -1 selects the theme default: white in night mode and black
                    // otherwise. Because -1 is also the int value of opaque white, a stored white
                    // colour takes this path too.
                    int colortitle = titleBean.getColortitle();
                    if(colortitle!=-1){
                        holder.titleView.setTextColor(colortitle);
                    }else{
                        if (BaseApplication.getAppContext().isNightMode()) {
                            holder.titleView.setTextColor(Color.WHITE);
                        } else {
                            holder.titleView.setTextColor(Color.BLACK);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
                holder.subtitleView.setText(titleBean.getStitle());
                holder.subtitleView.setTextColor(titleBean.getColorstitle());

                if (!TextUtils.isEmpty(titleBean.getImg())) {
                    // Entries with id -1 load http images through Glide without the
                    // radius; otherwise the name is resolved as a drawable resource.
                    if (icons.get(position).getId() == -1) {
                        if (titleBean.getImg().startsWith("http")) {
                            ImageLoader.with(holder.iconView.getContext())
                                    .load(titleBean.getImg())
                                    .into(holder.iconView);
                        } else {
                            ImageLoader.getInstance().loadResource(context, context.getResources().getIdentifier(titleBean.getImg(), "drawable", context.getPackageName()), holder.iconView, iconRadius);
                        }
                    } else {
                        // A string starting with bd names the mipmap "icon_" + string, so bd_home
                        // becomes icon_bd_home. Any other string is treated as an http URL or as a
                        // file path.
                        if (!titleBean.getImg().startsWith("bd")) {
                            if (titleBean.getImg().startsWith("http")) {
                                ImageLoader.getInstance().loadUrl(holder.iconView.getContext(), titleBean.getImg(), holder.iconView, iconRadius);
                            } else {
                                try {
                                    // decodeFile returns null instead of throwing when the path
                                    // cannot be decoded.
                                    Bitmap bitmap = BitmapFactory.decodeFile(titleBean.getImg(), null);
                                    ImageLoader.getInstance().loadBitmap(context, bitmap, holder.iconView, iconRadius);
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            try {
                                // getIdentifier returns 0 when no mipmap has that name.
                                ImageLoader.getInstance().loadResource(context
                                        , (context.getResources().getIdentifier(("icon_" + titleBean.getImg()), "mipmap", context.getPackageName())), holder.iconView, iconRadius);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }

                // Visibility follows the image string. With no image, only the subtitle shows. A
                // bd image shows both views. Any other image hides the subtitle. INVISIBLE keeps
                // each view's space in the layout.
                if (TextUtils.isEmpty(titleBean.getImg())) {
                    holder.iconView.setVisibility(View.INVISIBLE);
                    holder.subtitleView.setVisibility(View.VISIBLE);
                } else {
                    if (titleBean.getImg().startsWith("bd")) {
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    } else {
                        holder.iconView.setVisibility(View.VISIBLE);
                        holder.subtitleView.setVisibility(View.INVISIBLE);
                    }
                }
            }
            return;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null root, the layout_width and layout_height set on the item's root are not
        // applied.
        View v= LayoutInflater.from(context).inflate(R.layout.grid_sc_item_drag,null);
        return new IconViewHolder(v);
    }


    class IconViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView subtitleView;
        ImageView iconView;
        View background;
        ImageView deleteButton;

        public IconViewHolder(View layoutRoot) {
            super(layoutRoot);
            titleView = (TextView) layoutRoot.findViewById(R.id.item_title);
            subtitleView = (TextView) layoutRoot.findViewById(R.id.tv_simple);
            iconView = (ImageView) layoutRoot.findViewById(R.id.civ_img);
            background = layoutRoot.findViewById(R.id.cl_bg);
            deleteButton = (ImageView) layoutRoot.findViewById(R.id.iv_delete);
        }
    }

    public interface IconActionListener{
        void onSelect(int pos);
        void onDelete(int pos);
    }
}
