package browser.adapter;

import android.app.Activity;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.AutoFillBean;

import java.util.ArrayList;

/**
 * Password adapter for AutoFillBean entries.
 */
public class PwRainsAdapter extends BasePwAdapter<AutoFillBean> {

    public PwRainsAdapter(Activity context, ArrayList<AutoFillBean> entries,
            OnPasswordVerifiedListener callback) {
        super(context, entries, callback);
    }

    @Override
    protected String getUrl(AutoFillBean entry) {
        // The url falls back to the origin field when the login url is empty, so rows always have something
        // to show.
        String hostname = entry.getLogin_url();
        if (TextUtils.isEmpty(hostname)) {
            hostname = entry.getHost();
        }
        return hostname;
    }

    @Override
    protected String getUsername(AutoFillBean entry) {
        return entry.getLogin_name();
    }

    @Override
    protected String getPassword(AutoFillBean entry) {
        return entry.getPassword();
    }

    @Override
    protected String getOrigin(AutoFillBean entry) {
        return entry.getHost();
    }

}
