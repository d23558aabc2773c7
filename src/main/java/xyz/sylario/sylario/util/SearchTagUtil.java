/*
 * Suggests tags for a typed query in two ways. setTagList stores the tag list and builds a map
 * from every prefix of every tag to the sorted set of tags starting with it, which getSimilarTag
 * reads. getSimilarTag2 instead scores every stored tag against the query and its lowercase
 * pinyin. Both read static state, so setTagList must first be called with a non-empty list.
 */
package xyz.sylario.sylario.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class SearchTagUtil {
    private static Map<String, Set<String>> dict = null;

    public static void setTagList(List<String> allTagList) {
        // A null or empty list leaves the previous dictionary and tag list in place.
        if (allTagList != null && allTagList.size() > 0) {
            tagList = allTagList;
            dict = new HashMap<>();
            for (String s : allTagList) {
                if (s == null || s.length() < 1) {
                    continue;
                }
                // Each tag is filed under all its prefixes: 'abc' goes into the sets for 'a', 'ab'
                // and 'abc'; the TreeSet drops duplicate tags and keeps each set in natural string
                // order.
                for (int i = 0; i <= s.length() - 1; i++) {
                    String p = s.substring(0, i + 1); // p 为s的前i+1个字符构成的子字符串
                    Set<String> set = dict.get(p);
                    if (set == null) {
                        set = new TreeSet<String>();
                        dict.put(p, set);
                    }
                    set.add(s);
                }
            }
        }
    }

    private static List<String> tagList = null;

    public static List<String> getSimilarTag(String prefix) {
        List<String> result = new ArrayList();
        // The query itself is always the first entry, and tags equal to it are skipped so it
        // appears once; with no dictionary or no match, the result is just the query.
        result.add(prefix);
        if (dict != null) {
            Set<String> tagSet = dict.get(prefix); // 取出以prefix为前缀的字符串
            if (tagSet != null) {
                for (String s : tagSet) {
                    if (s != null && !s.equals(prefix)) {
                        result.add(s);
                    }
                }
            }
        }
        return result;
    }

    private static List<ScoredTag> scoredTags;

    /**
     * Every call rebuilds scores for all tags of the last setTagList.
     */
    public static List<String> getSimilarTag2(String prefix) {
        List<String> result = new ArrayList();

        scoredTags = new ArrayList();

        // tagList must already be set by setTagList; pinyin for each tag is recomputed in the
        // ScoredTag constructor on every call.
        for (String s : tagList) {
            scoredTags.add(new ScoredTag(s, 0.0d));
        }

        String pinyin = HanziToPinyin.getPinYin(prefix).toLowerCase();
        for (ScoredTag m : scoredTags) {
            m.score = getScore(m, prefix, pinyin);
        }

        // Sorts by descending score; Collections.sort is stable, so equal scores keep the order of
        // the stored tag list.
        Collections.sort(scoredTags, new Comparator<ScoredTag>() {
            @Override
            public int compare(ScoredTag lhs, ScoredTag rhs) {
                if (lhs.score == rhs.score) {
                    return 0;
                }
                if (lhs.score > rhs.score) {
                    return -1;
                } else {
                    return 1;
                }
            }
        });

        for (ScoredTag m : scoredTags) {
            // Only scores above 75 pass, so matches scoring 70 (query containing the tag's pinyin)
            // and 0 are dropped.
            if (m.score > 75) result.add(m._tag);
        }

        return result;
    }

    public static double getScore(ScoredTag candidate, String query, String pinyin) {
        String tag = candidate._tag;
        String tag_pinyin = candidate.pinyin;
        // Checks run in this order and the first hit wins, so an exact pinyin match scores 95 only
        // if no plain-text containment matched first; e.g. tag 'abc' with query 'ab' gets 90 from
        // the second check.
        if (tag.equals(query)) return 100.0d;
        else if (tag.contains(query)) return 90.0d;
        else if (query.contains(tag)) return 85.0d;
        else if (pinyin.equals(tag_pinyin)) return 95.0d;
        else if (tag_pinyin.contains(query)) return 83.0d;
        else if (query.contains(tag_pinyin)) return 70.0d;
        return 0.0d;
    }


    static public class ScoredTag {
        public ScoredTag(String tag, double s) {
            this._tag = tag;
            this.score = s;
            this.pinyin = HanziToPinyin.getPinYin(tag).toLowerCase();
        }

        double score = 0.0d;
        String _tag;
        String pinyin;
    }
}
