// Stand-in for com.bifan.txtreaderlib (txt reader library, not served): reads values out of a web
// page with book-source rules, over jsoup.
// A rule is "step@step@...@getter", alternatives joined by "||" (the first with a result wins), an
// optional "##regex##replacement" at the end. A step is class.X, id.X, tag.X, text.X (elements
// whose own text contains X), each optionally followed by .N (N-th match, negative from the end),
// or else a CSS selector. The getter is text, ownText, textNodes, html or an attribute name (href,
// src...). "html" gives the matched blocks' text with their line breaks (br, p, div) kept.
package com.bifan.txtreaderlib.utils.readUtil.analyzeRule;

import android.text.TextUtils;

import com.bifan.txtreaderlib.utils.readUtil.webBook.Book;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

import java.util.ArrayList;
import java.util.List;

public class AnalyzeRule {
    private final Book book;
    private Document document;

    public AnalyzeRule(Book book) {
        this.book = book;
    }

    public AnalyzeRule setContent(String content) {
        document = Jsoup.parse(content == null ? "" : content);
        return this;
    }

    public String getString(String rule) {
        return TextUtils.join("\n", getStringList(rule, false));
    }

    /** With isUrl the values are trimmed and blank ones dropped. */
    public List<String> getStringList(String rule, boolean isUrl) {
        List<String> result = new ArrayList<>();
        if (document == null || TextUtils.isEmpty(rule)) return result;
        for (String alternative : rule.split("\\|\\|")) {
            result = apply(alternative.trim(), isUrl);
            if (!result.isEmpty()) break;
        }
        return result;
    }

    private List<String> apply(String rule, boolean isUrl) {
        String regex = null, replacement = "";
        int r = rule.indexOf("##");
        if (r >= 0) {
            String[] parts = rule.substring(r + 2).split("##", -1);
            regex = parts[0];
            if (parts.length > 1) replacement = parts[1];
            rule = rule.substring(0, r);
        }
        String[] steps = rule.split("@");
        String getter = steps.length > 1 ? steps[steps.length - 1] : "text";
        int stepCount = steps.length > 1 ? steps.length - 1 : 1;
        Elements elements = new Elements(document);
        for (int i = 0; i < stepCount && !elements.isEmpty(); i++) {
            elements = select(elements, steps[i].trim());
        }
        List<String> values = new ArrayList<>();
        for (Element element : elements) {
            String value = get(element, getter);
            if (regex != null) value = value.replaceAll(regex, replacement);
            if (isUrl) {
                value = value.trim();
                if (value.isEmpty()) continue;
            } else if (TextUtils.isEmpty(value)) {
                continue;
            }
            values.add(value);
        }
        return values;
    }

    private Elements select(Elements from, String step) {
        int dot = step.indexOf('.');
        String type = dot > 0 ? step.substring(0, dot) : "";
        if (!type.equals("class") && !type.equals("id") && !type.equals("tag") && !type.equals("text")) {
            return from.select(step);
        }
        String name = step.substring(dot + 1);
        Integer index = null;
        int last = name.lastIndexOf('.');
        if (last > 0 && name.substring(last + 1).matches("-?\\d+")) {
            index = Integer.parseInt(name.substring(last + 1));
            name = name.substring(0, last);
        }
        Elements found = new Elements();
        for (Element element : from) {
            switch (type) {
                case "class":
                    found.addAll(element.getElementsByClass(name));
                    break;
                case "id":
                    Element byId = element.getElementById(name);
                    if (byId != null) found.add(byId);
                    break;
                case "tag":
                    found.addAll(element.getElementsByTag(name));
                    break;
                default:
                    found.addAll(element.getElementsContainingOwnText(name));
                    break;
            }
        }
        if (index == null) return found;
        int i = index < 0 ? found.size() + index : index;
        Elements one = new Elements();
        if (i >= 0 && i < found.size()) one.add(found.get(i));
        return one;
    }

    private static String get(Element element, String getter) {
        switch (getter) {
            case "text":
                return element.text();
            case "ownText":
                return element.ownText();
            case "textNodes":
                List<String> lines = new ArrayList<>();
                for (TextNode node : element.textNodes()) {
                    String t = node.text().trim();
                    if (!t.isEmpty()) lines.add(t);
                }
                return TextUtils.join("\n", lines);
            case "html":
                Element copy = element.clone();
                copy.select("script, style").remove();
                copy.select("br").after("\\n");
                copy.select("p, div").before("\\n");
                String text = copy.text().replace("\\n", "\n");
                List<String> kept = new ArrayList<>();
                for (String line : text.split("\n")) {
                    if (!line.trim().isEmpty()) kept.add(line.trim());
                }
                return TextUtils.join("\n", kept);
            default:
                return element.attr(getter);
        }
    }
}
