package feed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.modulewebExposed.FullScreenAcitivity;
import com.example.modulewebExposed.views.NewV2View;
import com.google.gson.reflect.TypeToken;
import com.norvanex.modulefunc.beans.NewsV2Bean;

import java.util.ArrayList;

import app.prefs.BookmarkPrefs;
import app.util.BrowserConfig;

/**
 * The user's news sources as one vertical feed: every row shows one source's page. While a finger
 * is on a page the list does not take the gesture (see the pages' touch listener), so the page
 * itself scrolls.
 */
public class FeedActivity extends FullScreenAcitivity {

    private RecyclerView recyclerView;
    private ArrayList<NewsV2Bean> sources = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        recyclerView = new RecyclerView(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        setContentView(recyclerView);
        String json = BookmarkPrefs.getString("NEWV2LOCALCACHEv2", "");
        if (!TextUtils.isEmpty(json)) {
            try {
                ArrayList<NewsV2Bean> cached = BrowserConfig.getInstance().getGson().fromJson(json,
                        new TypeToken<ArrayList<NewsV2Bean>>() {
                        }.getType());
                if (cached != null) sources = cached;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        recyclerView.setAdapter(new FeedAdapter());
    }

    @Override
    protected void onDestroy() {
        // Taking the adapter away recycles the rows, so each releases its page view.
        recyclerView.setAdapter(null);
        super.onDestroy();
    }

    public View getRecyclerView() {
        return recyclerView;
    }

    private class FeedAdapter extends RecyclerView.Adapter<FeedHolder> {
        @NonNull
        @Override
        public FeedHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout row = new FrameLayout(FeedActivity.this);
            // Each row takes most of the screen so a page can be read without opening it.
            row.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, (int) (parent.getHeight() * 0.8f)));
            return new FeedHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull FeedHolder holder, int position) {
            if (holder.newsView != null) {
                holder.newsView.release();
            }
            ArrayList<NewsV2Bean> one = new ArrayList<>();
            one.add(sources.get(position));
            holder.newsView = new NewV2View((ViewGroup) holder.itemView, FeedActivity.this, new NewV2View.ActionListener() {
                @Override
                public void onTabChanged(int index) {
                }

                @Override
                public void onPageSwitched(int progress) {
                }

                @Override
                public void onNewsLoaded(ArrayList<NewsV2Bean> list) {
                }
            });
            holder.newsView.hideBar();
            holder.newsView.setData(one, sources);
        }

        @Override
        public void onViewRecycled(@NonNull FeedHolder holder) {
            if (holder.newsView != null) {
                holder.newsView.release();
                holder.newsView = null;
            }
        }

        @Override
        public int getItemCount() {
            return sources.size();
        }
    }

    static class FeedHolder extends RecyclerView.ViewHolder {
        NewV2View newsView;

        FeedHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
}
