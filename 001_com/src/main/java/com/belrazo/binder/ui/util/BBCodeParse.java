/*
 * Converts BBCode text to HTML by applying a fixed, ordered list of regular-expression rewrites to
 * the whole text. The rules are compiled once, in the static block. bbcode2Html first turns line
 * breaks into <br/>, then runs each rule in turn until the text stops changing.
 */
package com.belrazo.binder.ui.util;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns BBCode markup into HTML: [b], [i], [u], [s], [color=..], [size=..], [url], [url=..],
 * [img], [quote], [code] and line breaks. Tags are case-insensitive; unknown tags stay as text.
 */
public class BBCodeParse {
    /**
     * Insertion order is kept, so rules apply in the order they are added, each to exhaustion
     * before the next.
     */
    private static final Map<Pattern, String> RULES = new LinkedHashMap<>();

    static {
        rule("\\[b\\](.*?)\\[/b\\]", "<b>$1</b>");
        rule("\\[i\\](.*?)\\[/i\\]", "<i>$1</i>");
        rule("\\[u\\](.*?)\\[/u\\]", "<u>$1</u>");
        rule("\\[s\\](.*?)\\[/s\\]", "<strike>$1</strike>");
        rule("\\[color=([#\\w]+)\\](.*?)\\[/color\\]", "<font color=\"$1\">$2</font>");
        rule("\\[size=(\\d+)\\](.*?)\\[/size\\]", "<font size=\"$1\">$2</font>");
        rule("\\[url\\](.*?)\\[/url\\]", "<a href=\"$1\">$1</a>");
        rule("\\[url=([^\\]]+)\\](.*?)\\[/url\\]", "<a href=\"$1\">$2</a>");
        rule("\\[img\\](.*?)\\[/img\\]", "<img src=\"$1\"/>");
        rule("\\[quote\\](.*?)\\[/quote\\]", "<blockquote>$1</blockquote>");
        rule("\\[code\\](.*?)\\[/code\\]", "<tt>$1</tt>");
    }

    private static void rule(String regex, String replacement) {
        // Case-insensitive, so [B]...[/B] matches as well.
        RULES.put(Pattern.compile(regex, Pattern.CASE_INSENSITIVE | Pattern.DOTALL), replacement);
    }

    public static String bbcode2Html(String text) {
        if (text == null) {
            return null;
        }
        // "\r\n" becomes "\n" first so each break gives a single <br/>.
        String html = text.replace("\r\n", "\n").replace("\n", "<br/>");
        for (Map.Entry<Pattern, String> rule : RULES.entrySet()) {
            // Repeated so that nested tags of the same kind are all replaced.
            String previous;
            // E.g. "[b][b]x[/b][/b]": the lazy match gives "<b>[b]x</b>[/b]", the next pass
            // "<b><b>x</b></b>", and a third pass changes nothing and ends the loop.
            do {
                previous = html;
                Matcher m = rule.getKey().matcher(html);
                html = m.replaceAll(rule.getValue());
            } while (!html.equals(previous));
        }
        return html;
    }
}
