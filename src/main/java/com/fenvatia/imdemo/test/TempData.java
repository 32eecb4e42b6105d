/*
 * Supplies fixed in-memory test data: a flat list of Element objects linked by id and parent id,
 * two linear lookups over such a list, and a list of placeholder FriendInfo objects. Both lookups
 * scan whatever list they are given, from start to end, and never change it.
 */
package com.fenvatia.imdemo.test;

import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.imdemo.entity.Element;

import java.util.ArrayList;
import java.util.List;

public class TempData {
	
	
    /**
     * 根据父Id获取子元素列表
     */
    public static List<Element> getTestDataByParentId(List<Element> allList, int parentId) {
        // A new list is always returned, so a null or empty input gives an empty list rather than
        // null.
        ArrayList<Element> result = new ArrayList<Element>();
        
        if(allList==null ||allList.size()==0){
        	return result;
        }
        
        for (int i = 0; i < allList.size(); i++) {
            // Keeps input order and collects every element whose getParendId equals parentId, not
            // just the first.
            if (parentId == allList.get(i).getParendId()) {
                result.add(allList.get(i));
            }
        }
 
        return result;
    }
 
    /**
     * 根据子Id获取父元素
     */
    public static Element getParentElementBySonId(List<Element> allList, int sonId) {
        
    	if(allList==null ||allList.size()==0){
        	return null;
        }
    	
    	for (int i = 0; i < allList.size(); i++) {
            // Compares sonId with each element's own getId and returns the first match, so the
            // result is the element whose id equals sonId. Null comes back when nothing matches or
            // the list is null or empty.
            if (sonId == allList.get(i).getId()) {
                return allList.get(i);
            }
        }
    	
        return null;
    }
    
    public static List<Element> getAllTestData() {
        ArrayList<Element> elements = new ArrayList<Element>();
        ArrayList<Element> elementsData = new ArrayList<Element>();
        
        Element e1 = new Element("山东省", 0, 0, -1, true, false);
        // Each later element takes the getId() of an earlier one as its fourth argument, so the
        // elements must be created in this order.
        Element e2 = new Element("青岛市", 1, 1, e1.getId(), true, false);
        Element e3 = new Element("市南区", 2, 2, e2.getId(), true, false);
        Element e4 = new Element("香港中路", 3, 3, e3.getId(), false, false);
 
        Element e5 = new Element("烟台市", 1, 4, e1.getId(), true, false);
        Element e6 = new Element("芝罘区", 2, 5, e5.getId(), true, false);
        Element e7 = new Element("凤凰台街道", 3, 6, e6.getId(), false, false);
 
        Element e8 = new Element("威海市", 1, 7, e1.getId(), false, false);
 
        Element e9 = new Element("广东省", 0, 8, -1, true, false);
        Element e10 = new Element("深圳市", 1, 9, e9.getId(), true, false);
        Element e11 = new Element("南山区", 2, 10, e10.getId(), true, false);
        Element e12 = new Element("深南大道", 3, 11, e11.getId(), true, false);
        Element e13 = new Element("10000号", 4, 12, e12.getId(), false, false);
 
        
        elements.add(e1);
        elements.add(e9);
 
        // The returned list holds e1 through e13 in creation order.
        elementsData.add(e1);
        elementsData.add(e2);
        elementsData.add(e3);
        elementsData.add(e4);
        elementsData.add(e5);
        elementsData.add(e6);
        elementsData.add(e7);
        elementsData.add(e8);
        elementsData.add(e9);
        elementsData.add(e10);
        elementsData.add(e11);
        elementsData.add(e12);
        elementsData.add(e13);
        
        return elementsData;
    }

    public static List<FriendInfo> loadTestFriendList() {
        List<FriendInfo> list = new ArrayList<FriendInfo>();
        // Builds three separate FriendInfo objects from the same two "test" arguments.
        for (int i = 0; i < 3; i++) {
            FriendInfo temp = new FriendInfo("test", "test");
            list.add(temp);
        }
        return list;
    }
}
