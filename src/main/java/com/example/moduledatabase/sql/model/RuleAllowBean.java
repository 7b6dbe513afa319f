/*
 * Mutable record of one allow rule: id, rule text, its md5 and a date string. Each is read and
 * written through a plain getter and setter pair.
 */
package com.example.moduledatabase.sql.model;

public class RuleAllowBean {
    int id;
    String rule_data;
    String rule_md5;
    /**
     * The date is stored in the upper-case DATE field and accessed through getDate and setDate.
     */
    String DATE;

    public String getDate() {
        return DATE;
    }

    public int getId() {
        return id;
    }

    public String getRuleData() {
        return this.rule_data;
    }

    public String getRuleMd5() {
        return rule_md5;
    }

    public void setDate(String date) {
        this.DATE = date;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setRuleData(String ruleData) {
        this.rule_data = ruleData;
    }

    public void setRuleMd5(String ruleMd5) {
        this.rule_md5 = ruleMd5;
    }
}
