/*
 * Holds one ad-block history record that is filled entirely through the constructor. Getters
 * expose the id, host, hit count, rule text, last-hit value and blocked URL, while the remaining
 * fields stay reachable only within this package.
 */
package com.example.moduledatabase.sql.model;

public class AdBlockHistoryBean {
    int id;
    String rule_md5;
    String rule_data;
    int rule_type;
    /**
     * The hit count is kept as text, so callers must parse it themselves before doing any
     * arithmetic with it.
     */
    String hit_times;
    String host;
    String origin_url;
    String block_url;
    String last_hit;
    public AdBlockHistoryBean(int id, String rule_md5, String rule_data, int rule_type, String hit_times, String host, String origin_url, String block_url, String last_hit){
        this.id = id;
        this.rule_md5 = rule_md5;
        this.rule_data = rule_data;
        this.rule_type = rule_type;
        this.hit_times = hit_times;
        this.host = host;
        this.origin_url = origin_url;
        this.block_url = block_url;
        this.last_hit = last_hit;
    }
    public int getId(){
        return this.id;
    }
    public String getHost(){
        return this.host;
    }

    public String getHitTimes() {
        return this.hit_times;
    }

    public String getRuleData() {
        return this.rule_data;
    }

    public String getLastHit() {
        return this.last_hit;
    }

    public String getBlockUrl() {
        return this.block_url;
    }
}
