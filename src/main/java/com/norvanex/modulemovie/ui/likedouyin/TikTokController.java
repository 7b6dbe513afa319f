package com.norvanex.modulemovie.ui.likedouyin;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.norvanex.modulemovie.R;

import xyz.doikki.videoplayer.controller.BaseVideoController;
import xyz.doikki.videoplayer.player.VideoView;

/**
 * Controls over the short-video page: the cover until the video plays, a tap to pause or resume,
 * the author's avatar and name, the title, the download, source and service buttons, and the
 * goods panel that the activity fills for goods items.
 */
public class TikTokController extends BaseVideoController {

    private ImageView thumb;
    private ImageView ivDownload;
    private ImageView ivTop;
    private TextView tvIntro;
    private TextView tvHead;
    private TextView tvOrigin;
    private TextView tvComment;
    private View clGoods;
    private ImageView ivGoodImg;
    private TextView tvGoodsTitle;
    private TextView tvGoodsMoney;
    private TextView tvGoodsOldMoney;
    private TextView tvGoodsOffPrise;

    public TikTokController(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_tiktok_controller;
    }

    @Override
    protected void initView() {
        super.initView();
        thumb = findViewById(R.id.iv_thumb);
        ivDownload = findViewById(R.id.iv_download);
        ivTop = findViewById(R.id.iv_top);
        tvIntro = findViewById(R.id.tv_intro);
        tvHead = findViewById(R.id.tv_head);
        tvOrigin = findViewById(R.id.tv_origin);
        tvComment = findViewById(R.id.tv_comment);
        clGoods = findViewById(R.id.cl_goods);
        ivGoodImg = findViewById(R.id.iv_good_img);
        tvGoodsTitle = findViewById(R.id.tv_goods_title);
        tvGoodsMoney = findViewById(R.id.tv_goods_money);
        tvGoodsOldMoney = findViewById(R.id.tv_goods_oldmoney);
        tvGoodsOffPrise = findViewById(R.id.tv_goods_off_prise);
        setOnClickListener(v -> togglePlay());
    }

    /** The page has no other components: the controls live in this controller's own layout. */
    public void addDefaultControlComponent() {
        setEnableOrientation(false);
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        super.onPlayStateChanged(playState);
        // The cover stays until the first frame plays, and comes back when the player is reset.
        if (playState == VideoView.STATE_PLAYING) {
            thumb.setVisibility(GONE);
        } else if (playState == VideoView.STATE_IDLE) {
            thumb.setVisibility(VISIBLE);
        }
    }

    public ImageView getThumb() {
        return thumb;
    }

    public ImageView getiv_download() {
        return ivDownload;
    }

    public ImageView getmIv_top() {
        return ivTop;
    }

    public TextView getmTv_intro() {
        return tvIntro;
    }

    public TextView getmTv_head() {
        return tvHead;
    }

    public TextView getmTv_origin() {
        return tvOrigin;
    }

    public TextView getmTv_comment() {
        return tvComment;
    }

    public View getmCl_goods() {
        return clGoods;
    }

    public ImageView getmIv_good_img() {
        return ivGoodImg;
    }

    public TextView getmTv_goods_title() {
        return tvGoodsTitle;
    }

    public TextView getmTv_goods_money() {
        return tvGoodsMoney;
    }

    public TextView getTv_goods_oldmoney() {
        return tvGoodsOldMoney;
    }

    public TextView getGoods_off_prise() {
        return tvGoodsOffPrise;
    }
}
