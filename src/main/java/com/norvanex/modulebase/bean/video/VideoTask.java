package com.norvanex.modulebase.bean.video;

public class VideoTask {
}
