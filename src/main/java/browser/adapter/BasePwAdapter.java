/*
 * Shows saved login entries as list rows. A subclass supplies each entry's url, username, password
 * and origin, and the adapter sorts the caller's list once when it is built. getView binds each
 * row: it applies day or night colours, picks a site icon, a first letter or a default icon, and
 * masks the password. Rows whose position is in showMap instead show the full password and a more
 * button, which opens a menu through PasswordMoreClickListener. In edit mode, inEdit shows
 * checkboxes whose state comes from checkSets.
 */
package browser.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import app.util.RoundedCornerTransform;
import app.util.ScreenUtils;
import app.util.ThemeUtils;
import app.util.UrlUtils;

import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;

import androidx.appcompat.content.res.AppCompatResources;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import com.bumptech.glide.request.RequestOptions;

import app.image.ImageLoader;

public abstract class BasePwAdapter<T> extends BaseAdapter {

    /**
     * Called by PasswordMenuCallback.onDelete with the position the row had when it was last
     * bound.
     */
    public interface OnPasswordVerifiedListener {
        void onVerifySuccess(int position);
    }

    protected Activity mContext;
    /**
     * Sorted in place by the constructor, so the caller's own list is reordered, and every
     * position used here indexes into it.
     */
    public List<T> loginEntries;
    /**
     * Entries ticked in edit mode; a row's checkbox is set from membership, so it depends on
     * equals and hashCode of T.
     */
    public HashSet<T> checkSets = new HashSet<T>();
    /**
     * When true, rows show checkboxes and the more button stays hidden even for revealed rows.
     */
    public boolean inEdit = false;
    protected final OnPasswordVerifiedListener mCallBack;
    /**
     * Holds row positions, not entries, whose password is shown in full; if the list changes, a
     * position keeps pointing at whatever entry now sits there.
     */
    protected HashSet<Integer> showMap = new HashSet<>();

    /**
     * Built once per inflated row and stored as the view's tag, so recycled rows skip the
     * findViewById lookups.
     */
    protected static class PasswordItemViewHolder {
        public View rootView;
        public FrameLayout iconBgView;
        public TextView urlView;
        public AppCompatCheckBox checkBox;
        public TextView nicknameView;
        public TextView passwordView;
        public ImageView moreButton;
        public ImageView iconView;
        public TextView iconLetterView;
    }

    /**
     * Day palette; the night colours come from ThemeUtils in bindNightModeStyle.
     */
    private static final int COLOR_CARD_DAY = Color.WHITE;
    private static final int COLOR_TEXT_PRIMARY_DAY = Color.parseColor("#111827");
    private static final int COLOR_TEXT_SECONDARY_DAY = Color.parseColor("#6B7280");
    private static final int COLOR_TEXT_PASSWORD_DAY = Color.parseColor("#D1D5DB");
    private static final int COLOR_ICON_BG_DAY = Color.parseColor("#EFF6FF");
    private static final int COLOR_ICON_LETTER_DAY = Color.parseColor("#4F46E5");
    private static final int COLOR_ICON_WEAK_DAY = Color.parseColor("#9CA3AF");

    /**
     * Sorting happens only here, so entries added to the list later keep their insertion order
     * until a new adapter is built.
     */
    public BasePwAdapter(Activity context, List<T> loginEntries,
                         OnPasswordVerifiedListener callback) {
        this.mContext = context;
        this.loginEntries = loginEntries;
        this.mCallBack = callback;
        sortEntries();
    }

    /**
     * Re-run on every bind because a recycled row may still carry the other mode's colours; each
     * view is null-checked before it is styled.
     */
    private void bindNightModeStyle(PasswordItemViewHolder holder, boolean isNight) {
        if (holder.rootView != null) {
            holder.rootView.setBackground(
                    ThemeUtils.createRoundRect(isNight ? ThemeUtils.colorDark1A : COLOR_CARD_DAY, 12));
        }
        if (holder.iconBgView != null) {
            holder.iconBgView.setBackground(
                    ThemeUtils.createRoundRect(isNight ? ThemeUtils.colorDark30 : COLOR_ICON_BG_DAY, 16));
        }
        if (holder.urlView != null) {
            holder.urlView.setTextColor(isNight ? ThemeUtils.colorLight : COLOR_TEXT_PRIMARY_DAY);
        }
        if (holder.nicknameView != null) {
            holder.nicknameView.setTextColor(isNight ? ThemeUtils.colorGray : COLOR_TEXT_SECONDARY_DAY);
        }
        if (holder.passwordView != null) {
            holder.passwordView.setTextColor(isNight ? ThemeUtils.colorGray : COLOR_TEXT_PASSWORD_DAY);
        }
        if (holder.iconLetterView != null) {
            holder.iconLetterView.setTextColor(isNight ? ThemeUtils.colorBlue : COLOR_ICON_LETTER_DAY);
        }
        if (holder.moreButton != null) {
            holder.moreButton.setBackground(
                    ThemeUtils.createRoundRect(isNight ? ThemeUtils.colorDark30 : Color.TRANSPARENT, 16));
            holder.moreButton.setColorFilter(isNight ? ThemeUtils.colorMidGray : COLOR_ICON_WEAK_DAY);
        }
        if (holder.checkBox != null) {
            // Night mode builds the checkbox selector in code, while day mode uses a drawable
            // resource.
            if (isNight) {
                holder.checkBox.setBackground(createNightCheckboxSelector());
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.bg_checkbox_custom);
            }
        }
    }

    /**
     * A StateListDrawable takes the first state set that matches, and the empty set matches every
     * state, so the checked state has to be added first.
     */
    private StateListDrawable createNightCheckboxSelector() {
        StateListDrawable selector = new StateListDrawable();
        selector.addState(new int[]{android.R.attr.state_checked}, createCheckedCheckboxDrawable());
        selector.addState(new int[]{}, createUncheckedCheckboxDrawable());
        return selector;
    }

    /**
     * Draws a blue circle with the white check icon over it; if the icon can't be loaded, the bare
     * circle is returned.
     */
    private Drawable createCheckedCheckboxDrawable() {
        GradientDrawable background = ThemeUtils.createCircle(ThemeUtils.colorBlue);
        Drawable check = AppCompatResources.getDrawable(mContext, R.drawable.ic_check_white);
        if (check == null) {
            return background;
        }
        // mutate keeps changes to this layer from reaching other users of the icon's shared
        // drawable state.
        LayerDrawable drawable = new LayerDrawable(new Drawable[]{background, check.mutate()});
        int inset = ScreenUtils.dpToPx(6.0F);
        // A 6dp inset on all four sides shrinks the check so it sits inside the circle.
        drawable.setLayerInset(1, inset, inset, inset, inset);
        return drawable;
    }

    private Drawable createUncheckedCheckboxDrawable() {
        GradientDrawable background = ThemeUtils.createCircle(ThemeUtils.colorDark30);
        // The 1dp outline keeps the unchecked circle visible against a dark row background.
        background.setStroke(ScreenUtils.dpToPx(1.0F), ThemeUtils.colorDark2A);
        return background;
    }

    // Orders entries by host, then username, password, url and origin.
    private void sortEntries() {
        // A null list, or one with fewer than two entries, needs no ordering.
        if (loginEntries == null || loginEntries.size() < 2) {
            return;
        }
        // Host, username and url compare case-insensitively, and password and origin compare as
        // written, with null counted as "". Example: usernames "Bob" and "alice" lowercase to
        // "bob" and "alice", so alice comes first, although plain compareTo would put "Bob" first.
        Collections.sort(loginEntries, (left, right) -> {
            int compare = sortHost(left).compareTo(sortHost(right));
            if (compare != 0) {
                return compare;
            }
            compare = sortText(getUsername(left)).compareTo(sortText(getUsername(right)));
            if (compare != 0) {
                return compare;
            }
            compare = value(getPassword(left)).compareTo(value(getPassword(right)));
            if (compare != 0) {
                return compare;
            }
            compare = sortText(getUrl(left)).compareTo(sortText(getUrl(right)));
            if (compare != 0) {
                return compare;
            }
            return value(getOrigin(left)).compareTo(value(getOrigin(right)));
        });
    }

    /**
     * Uses the host from getHostWithPort when it is non-empty, otherwise the whole url, so entries
     * without a parsable host still sort by their text.
     */
    private String sortHost(T entry) {
        String url = value(getUrl(entry));
        String host = UrlUtils.getHostWithPort(url);
        if (!TextUtils.isEmpty(host)) {
            url = host;
        }
        return sortText(url);
    }

    private static String sortText(String value) {
        // Locale.ROOT keeps the order the same whatever the device locale, so rules such as
        // Turkish dotted and dotless i don't apply.
        return value(value).toLowerCase(java.util.Locale.ROOT);
    }

    /**
     * Maps null to "" so the comparator can call compareTo without null checks.
     */
    private static String value(String value) {
        return value == null ? "" : value;
    }

    @Override
    public int getCount() {
        // A null list shows as zero rows; getItem returns null in the same case.
        return loginEntries != null ? loginEntries.size() : 0;
    }

    @Override
    public T getItem(int position) {
        return loginEntries != null ? loginEntries.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they don't follow an entry when the list is reordered.
        return position;
    }

    public List<T> getList() {
        return loginEntries;
    }

    /**
     * Returns the live set, not a copy; changes take effect when rows are next bound.
     */
    public HashSet<Integer> getShowMap() {
        return showMap;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        PasswordItemViewHolder holder;
        // Inflates a row only when no recycled view is offered, and keeps its holder in the view's
        // tag.
        if (convertView == null) {
            view = View.inflate(mContext, R.layout.item_pw_settle_v2, null);
            holder = new PasswordItemViewHolder();
            holder.rootView = view.findViewById(R.id.ll_root);
            holder.iconBgView = view.findViewById(R.id.cv_icon_bg);
            holder.urlView = view.findViewById(R.id.tv_url);
            holder.checkBox = view.findViewById(R.id.sb_checked);
            holder.nicknameView = view.findViewById(R.id.tv_nickname);
            holder.passwordView = view.findViewById(R.id.tv_pw);
            holder.moreButton = view.findViewById(R.id.iv_more);
            holder.iconView = view.findViewById(R.id.iv_icon);
            holder.iconLetterView = view.findViewById(R.id.tv_icon_letter);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (PasswordItemViewHolder) view.getTag();
        }

        // Any exception during binding is printed and the row is returned as far as it was bound.
        try {
            T entry = loginEntries.get(position);
            String url = getUrl(entry);
            String username = getUsername(entry);
            String password = getPassword(entry);
            String origin = getOrigin(entry);
            // The night flag is read on every bind, so a mode change shows once rows are rebound.
            boolean isNightMode = BaseApplication.getAppContext().getNightModeParent();
            bindNightModeStyle(holder, isNightMode);

            holder.checkBox.setVisibility(inEdit ? View.VISIBLE : View.GONE);
            holder.checkBox.setChecked(checkSets.contains(entry));
            String host = UrlUtils.getHostWithPort(url);
            // Shows the host when one can be taken from the url, otherwise the raw url.
            holder.urlView.setText(TextUtils.isEmpty(host) ? url : host);

            int defaultIcon = isNightMode ? com.norvanex.modulefunc.R.drawable.net_white
                    : com.norvanex.modulefunc.R.drawable.net;
            String iconUrl = UrlUtils.getIconUrl(url);
            // Clears a filter a recycled icon view may still carry.
            holder.iconView.clearColorFilter();
            // Icon order: a remote icon when an icon url can be derived, else the url's first
            // letter, else the default globe drawable.
            if (!TextUtils.isEmpty(iconUrl)) {
                holder.iconLetterView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                RequestOptions options = new RequestOptions()
                        .placeholder(defaultIcon)
                        .transform(new RoundedCornerTransform(holder.iconView.getContext(), 20))
                        .error(defaultIcon)
                        .skipMemoryCache(false);
                ImageLoader.with(holder.iconView.getContext())
                        .load(iconUrl)
                        .apply(options)
                        .into(holder.iconView);
            } else if (!TextUtils.isEmpty(url)) {
                // The first character of the url, uppercased, e.g. "mysite.org" shows "M".
                holder.iconLetterView.setText(url.substring(0, 1).toUpperCase());
                holder.iconLetterView.setVisibility(View.VISIBLE);
                holder.iconView.setVisibility(View.GONE);
            } else {
                holder.iconLetterView.setVisibility(View.GONE);
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(defaultIcon);
            }

            holder.nicknameView.setText(username);
            // The button and its listener are reset on every bind so a recycled row doesn't keep
            // another row's menu.
            holder.moreButton.setVisibility(View.GONE);
            holder.moreButton.setOnClickListener(null);

            // A revealed row shows the password in full; outside edit mode it also gets a more
            // button.
            if (showMap.contains(position)) {
                if (!inEdit) {
                    holder.moreButton.setVisibility(View.VISIBLE);
                    // The listener captures this row's values and position at bind time.
                    holder.moreButton.setOnClickListener(
                            new PasswordMoreClickListener(this, url, username, origin, password, position));
                }
            } else if (password != null && password.length() > 2) {
                // Keep only the first and last character visible
                StringBuilder maskedPassword = new StringBuilder(password);
                // Exactly five stars replace the middle, whatever the length: "secret" (6) becomes
                // "s*****t". Passwords of two characters or fewer are shown as they are.
                maskedPassword.replace(1, password.length() - 1, "*****");
                password = maskedPassword.toString();
            }
            holder.passwordView.setText(password);
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        return view;
    }

    /**
     * Each accessor may return null; the sort treats null as "".
     */
    protected abstract String getUrl(T entry);

    protected abstract String getUsername(T entry);

    protected abstract String getPassword(T entry);

    protected abstract String getOrigin(T entry);

}
