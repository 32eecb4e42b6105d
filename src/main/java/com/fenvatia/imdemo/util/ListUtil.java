/*
 * Holds list helpers: one returns a copy of a list without the elements found in another, and one
 * filters friends by a search key. Chinese keys are matched directly against names, while other
 * keys are matched against two Pinyin-based strings built from each name.
 */
package com.fenvatia.imdemo.util;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.util.friendsearch.PinyinUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ListUtil {

    public static List<?> differenceOfSets(List<?> listOne, List<?> listTwo) {

        // A list of listOne.size() nulls is built first, because Collections.copy needs a
        // destination at least as long as its source; listOne itself is not changed.
        List<Object> listCopied = new ArrayList<Object>(Arrays.asList(new Object[listOne.size()]));
        Collections.copy(listCopied, listOne);

        // removeAll drops every equal occurrence, so [a, b, a] minus [a] gives [b].
        listCopied.removeAll(listTwo);
        return listCopied;
    }

    public static List<FriendInfo> fuzzySearchFriendsByName(String key, List<FriendInfo> source) {
        boolean isChinese = StringUtil.isChinese(key);
        List<FriendInfo> friendList = new ArrayList<FriendInfo>();
        FriendInfo friendInf = null;
        String keyLowerCase = null;
        if (isChinese) {
            for (int i = 0, size = source.size(); i < size; i++) {
                friendInf = source.get(i);
                // This is a case-sensitive substring test on the raw name, and it returns without
                // trying any Pinyin matching.
                if (friendInf.getName().contains(key)) {
                    friendList.add(friendInf);
                }
            }
            return friendList;
        } else {
            keyLowerCase = key.toLowerCase();
        }
        for (int i = 0, size = source.size(); i < size; i++) {
            friendInf = source.get(i);
            // The index string is lowercased before the test, and the continue keeps a friend from
            // being added twice when both strings match.
            String sortKeyIndex = PinyinUtil.getEveryWordIndex(friendInf.getName());
            if (sortKeyIndex.toLowerCase().contains(keyLowerCase)) {
                friendList.add(friendInf);
                continue;
            }
            // Only the key is lowercased here; the getPinyin result is compared as returned.
            String sortKey = PinyinUtil.getPinyin(friendInf.getName());
            if (sortKey.contains(keyLowerCase)) {
                friendList.add(friendInf);
            }
        }
        return friendList;
    }
}
