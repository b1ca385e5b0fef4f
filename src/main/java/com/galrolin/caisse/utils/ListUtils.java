/*
 * Reduces articles to their ids, either as a plain list or as one {"id": n} map per article,
 * keeping input order; a null list gives null and an empty list an empty result.
 */
package com.galrolin.caisse.utils;

import com.galrolin.caisse.beans.article.Article;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ListUtils {

    public static List<Integer> getIds(List<Article> articles) {
        List<Integer> ids = new ArrayList<>();
        if (articles == null) return null;

        for (Article article : articles) {
            ids.add(article.getId());
        }
        return ids;
    }

    public static List<Map<String, Integer>> getObjectsAsIds(List<Article> articles) {
        List<Map<String, Integer>> ids = new ArrayList<>();
        if (articles == null) return null;

        for (Article article : articles) {
            Map<String, Integer> map = new HashMap<>();
            // Each map is new and holds only the id key, e.g. article 7 becomes {"id": 7}.
            map.put("id", article.getId());
            ids.add(map);
        }
        return ids;
    }
}
