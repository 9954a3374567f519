package com.melvovio.app.modules.news

class NewsDateComparator internal constructor() : Comparator<NewsItem> {

    override fun compare(t: NewsItem?, t1: NewsItem?): Int {
        //        sort on timestring

        if (t == null || t1 == null) return -1
        return if (t1.date != null) t1.date!!.compareTo(t.date ?: "0") else -1
    }
}
