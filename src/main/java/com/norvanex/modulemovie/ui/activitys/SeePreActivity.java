package com.norvanex.modulemovie.ui.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.beans.M360msgBean;
import com.norvanex.modulemovie.R;
import com.norvanex.modulemovie.data.bean.MovieBean;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import java.util.ArrayList;

import app.util.HttpHelper;

/**
 * A film or series found by the video search ("list"): its picture, name and introduction, and its
 * episodes, read from the show's page with the page rules ("repmsg": the series, film and variety
 * blocks). Tapping an episode plays it in SeeVipActivity; "position" (the episode last played)
 * is marked.
 */
public class SeePreActivity extends BaseActivity {

    private MovieBean movie;
    private M360msgBean rules;
    private int position;
    private final ArrayList<MovieBean.EpisodeBean> series = new ArrayList<>();
    private GridView seriesGrid;
    private TextView tipView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_see_pre);
        movie = (MovieBean) getIntent().getSerializableExtra("list");
        rules = (M360msgBean) getIntent().getSerializableExtra("repmsg");
        position = getIntent().getIntExtra("position", 0);
        ((TextView) findViewById(R.id.tv_title)).setText(movie.getTitle());
        ((TextView) findViewById(R.id.tv_intro)).setText(movie.getIntroduction());
        Glide.with(this).load(movie.getImgurl()).into((ImageView) findViewById(R.id.iv_img));
        tipView = findViewById(R.id.tv_tip);
        tipView.setText(R.string.loading_resources);
        seriesGrid = findViewById(R.id.gv_series);
        seriesGrid.setOnItemClickListener((parent, view, index, id) -> {
            movie.setSeries(new ArrayList<>(series));
            Intent intent = new Intent(this, SeeVipActivity.class);
            intent.putExtra("list", movie);
            intent.putExtra("repmsg", rules);
            intent.putExtra("position", index);
            startActivity(intent);
        });
        GeekThreadPools.executeWithGeekThreadPool(() -> {
            ArrayList<MovieBean.EpisodeBean> found = new ArrayList<>();
            try {
                String html = HttpHelper.fetchText(movie.getUrl());
                readSeries(Jsoup.parse(html == null ? "" : html, movie.getUrl()), found);
            } catch (Exception e) {
                e.printStackTrace();
            }
            runOnUiThread(() -> showSeries(found));
        });
    }

    /** The first block of the rules whose index is on the page gives the episodes. */
    private void readSeries(Document page, ArrayList<MovieBean.EpisodeBean> found) {
        if (rules == null) return;
        for (M360msgBean.SeriesRule rule : new M360msgBean.SeriesRule[]{rules.getSitcom(), rules.getFilm(), rules.getZongyi()}) {
            if (rule == null || page.select(rule.getIndex()).isEmpty()) continue;
            Elements items = page.select(rule.getList());
            if (items.isEmpty() && !TextUtils.isEmpty(rule.getList2())) items = page.select(rule.getList2());
            for (Element item : items) {
                Element titleOf = TextUtils.isEmpty(rule.getTitle()) ? item : item.selectFirst(rule.getTitle());
                Element urlOf = TextUtils.isEmpty(rule.getUrl()) ? item : item.selectFirst(rule.getUrl());
                if (titleOf == null || urlOf == null) continue;
                String url = urlOf.absUrl(rule.getAttr());
                MovieBean.EpisodeBean episode = movie.new EpisodeBean();
                episode.setTitle(titleOf.text());
                episode.setUrl(TextUtils.isEmpty(url) ? urlOf.attr(rule.getAttr()) : url);
                found.add(episode);
            }
            return;
        }
    }

    private void showSeries(ArrayList<MovieBean.EpisodeBean> found) {
        series.clear();
        series.addAll(found);
        tipView.setVisibility(series.isEmpty() ? View.VISIBLE : View.GONE);
        if (series.isEmpty()) tipView.setText(R.string.no_msg);
        seriesGrid.setAdapter(new ArrayAdapter<MovieBean.EpisodeBean>(this, R.layout.item_custom, R.id.tv_name, series) {
            @Override
            public View getView(int index, View convertView, ViewGroup parent) {
                TextView label = (TextView) super.getView(index, convertView, parent);
                label.setText(series.get(index).getTitle());
                label.setSelected(index == position);
                return label;
            }
        });
    }
}
