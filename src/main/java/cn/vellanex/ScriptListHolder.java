/*
 * Holds a list of network script beans and an optional popup host that callers set.
 */
package cn.vellanex;

import com.example.moduledatabase.sql.model.JSFromNetBean;

import java.util.ArrayList;

public class ScriptListHolder {
    PopupHost popup;
    public interface PopupHost {
    }

    public void setPopup(PopupHost popup) {
        this.popup = popup;
    }
    public ArrayList<JSFromNetBean> jsBeans = new ArrayList<>();
}
