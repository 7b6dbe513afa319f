package custom;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.garralia.extension.ExtensionManager;
import com.garralia.extension.ExtensionRepository;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.adapters.SettleAdapter;
import com.norvanex.modulebase.beans.SettleActivityBean;
import com.norvanex.modulefunc.beans.CrxNet;
import com.norvanex.modulefunc.beans.ShopHaveBean;
import com.norvanex.modulefunc.utils.CloudApiClient;
import com.norvanex.modulefunc.utils.FileDownloader;
import com.norvanex.modulemain.R;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.extension.model.ExtensionInfo;
import app.util.FileUtils;
import app.util.ZipUtils;
import browser.ui.activities.settle.base.SimpleListv2Activity;

/**
 * The extension manager, started by name from the extension settings row, the menu, the home
 * page's tools icon ("type" 9999) and a page's "plug:<id>" text ("type" 2 with "plugid"): lists
 * the installed extensions and those the own server lists (crx/get). The id the intent names, or
 * a listed one that is not installed yet when tapped, is fetched from the address the server gives
 * for it, unpacked into the extensions folder and started.
 */
public class PlugActivity extends SimpleListv2Activity {
    private List<CrxNet.ListsBean> served = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        header.setTitle(R.string.plug_in_management);
    }

    @Override
    protected void onInitialized() {
        showList();
        listView.setOnItemClickListener((parent, view, position, id) -> {
            int pos = settleBeans.get(position).getPos();
            if (pos >= 1000) install(served.get(pos - 1000).getCrxkey());
        });
        String plugid = getIntent().getStringExtra("plugid");
        if (getIntent().getIntExtra("type", 0) == 2 && !TextUtils.isEmpty(plugid)) {
            install(plugid);
        }
        CloudApiClient.getInstance().fetchCrxInfo(data -> runOnUiThread(() -> {
            if (((CrxNet) data).getLists() != null) served = ((CrxNet) data).getLists();
            showList();
        }));
    }

    private void showList() {
        ExtensionRepository repository = ExtensionRepository.getInstance(context);
        settleBeans = new ArrayList<>();
        settleBeans.add(new SettleActivityBean(-1, getString(R.string.runningplug), SettleAdapter.ItemType.SBLIT, ""));
        for (ExtensionInfo info : repository.getExtensions()) {
            settleBeans.add(new SettleActivityBean(-2, info.title, SettleAdapter.ItemType.SELECT, ""));
        }
        settleBeans.add(new SettleActivityBean(-1, getString(R.string.all_plug), SettleAdapter.ItemType.SBLIT, ""));
        for (int i = 0; i < served.size(); i++) {
            boolean installed = repository.getInfo(served.get(i).getCrxkey()) != null;
            settleBeans.add(new SettleActivityBean(installed ? -2 : 1000 + i, served.get(i).getName(),
                    SettleAdapter.ItemType.SELECT, installed ? "" : getString(R.string.install)));
        }
        refresh();
    }

    private void install(String id) {
        WaitDialog.show(this, R.string.crx_tip);
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            boolean done = installById(context, id);
            runOnUiThread(() -> {
                WaitDialog.dismiss();
                TipDialog.show(this, done ? R.string.install_success : R.string.error_fetch_failed,
                        done ? TipDialog.TYPE.SUCCESS : TipDialog.TYPE.ERROR);
                showList();
            });
        });
    }

    /** Blocking: the extension's package from the server's address, unpacked into its folder. */
    static boolean installById(Context context, String id) {
        try {
            if (id.contains("/") || id.startsWith(".")) return false;
            ShopHaveBean.DetailBean detail = CloudApiClient.getInstance().getExtensionDetail(id, "");
            if (detail == null || TextUtils.isEmpty(detail.getDownloadurl())) return false;
            File file = new File(FileUtils.getTempDirPath(), id + ".crx");
            if (!FileDownloader.download(detail.getDownloadurl(), null, file.getPath())) return false;
            return installFile(context, id, file);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Blocking: a .crx or .xpi file unpacked into the extension folder named id, then started on the main thread. */
    public static boolean installFile(Context context, String id, File file) {
        try {
            ExtensionRepository repository = ExtensionRepository.getInstance(context);
            ZipUtils.unzip(zipOf(file), new File(repository.getRoot(), id).getPath());
            repository.reload();
            // Started on the main thread: a background page is a WebView, made only there.
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> ExtensionManager.getInstance().loadEnabledExtensions());
            return repository.getInfo(id) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * A .crx is a zip behind a header: "Cr24", the version, then the key and signature lengths
     * (version 2) or the header length (version 3), little-endian. An .xpi is a plain zip.
     */
    private static File zipOf(File file) throws Exception {
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            if (in.readInt() != 0x43723234) return file;
            int version = Integer.reverseBytes(in.readInt());
            int skip = Integer.reverseBytes(in.readInt());
            if (version == 2) skip += Integer.reverseBytes(in.readInt());
            in.readFully(new byte[skip]);
            File zip = new File(file.getPath() + ".zip");
            try (FileOutputStream out = new FileOutputStream(zip)) {
                FileUtils.copyStream(in, out);
            }
            return zip;
        }
    }
}
