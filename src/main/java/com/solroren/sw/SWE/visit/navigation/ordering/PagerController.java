package com.solroren.sw.SWE.visit.navigation.ordering;

import java.util.ArrayList;

/**
 * Holds every page with its group and visibility. Groups are shown or hidden together, and the
 * current pager position is shifted to match.
 */
public class PagerController {
    /**
     * Stays true until the first getActivePages(). While true, removing pages does not shift the
     * current position.
     */
    private boolean mIsItNewCreation = true;

    private class PageInfo {
        public PageInfo(int group, OrderingPagerAdapter.Page page) {
            this.page = page;
            this.group = group;
            this.showPage = true;
        }

        int group;
        OrderingPagerAdapter.Page page;
        boolean showPage;
    }

    private ArrayList<PageInfo> mPages = new ArrayList<>();

    public void addPage(int group, OrderingPagerAdapter.Page page) {
        mPages.add(new PageInfo(group, page));
    }

    public ArrayList<OrderingPagerAdapter.Page> getActivePages() {
        ArrayList<OrderingPagerAdapter.Page> activePages = new ArrayList<>();
        for (int i = 0; i < mPages.size(); i++){
            PageInfo info = mPages.get(i);
            if (info.showPage) {
                activePages.add(info.page);
            }
        }

        mIsItNewCreation = false;

        return activePages;
    }

    /**
     * Returns the indexes of the pages whose visibility changed. Indexes are positions in the full
     * list, hidden pages included. Whether they were added or removed follows from show.
     */
    public ArrayList<Integer> enablePageGroup(int group, boolean show) {
        ArrayList<Integer> changes = new ArrayList<>();
        for (int i = 0; i < mPages.size(); i++){
            PageInfo info = mPages.get(i);
            if (info.group == group) {
                if (info.showPage != show){
                    info.showPage = show;
                    changes.add(i);
                }
            }
        }

        return changes;
    }

    /**
     * Пересчет позиции текущей страницы после включения или выключения группы страниц
     */
    public int enablePageGroup(int group, boolean show, int currentPage){
        ArrayList<Integer> changes = enablePageGroup(group, show);
        int result = currentPage;
        // разбираемся с "точкой", точнее делаем ее виртуальной для свайпов по адаптеру pagerAdapter
        for (int i = 0; i < changes.size(); i++) {
            if(!show){ // страница удалена, значит сдвигаемся на нее
                if (currentPage != 0 ) {
                    if (currentPage >= changes.get(i)) { // проверка, что индекс текущей старше места в массиве, где мы удаляем
                        if (!mIsItNewCreation){ // если идем от текущего размещения страниц (а не с дефолтного при создании)
                            result--;
                        }
                    }
                }
            } else { // страница добавлена, но при необходимости... сдвигаемся
                if (currentPage >= changes.get(i)) { // проверка, что индекс текущей старше места в массиве, где мы добавляем
                    result++;
                }
            }
        }
        return result;
    }

}
