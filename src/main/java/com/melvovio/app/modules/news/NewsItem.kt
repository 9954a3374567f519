/*
 * Holds one news entry as mutable string fields, each starting empty, with identity based only on
 * the constructor id.
 */
package com.melvovio.app.modules.news

class NewsItem(val id: String) {
    var category: String = ""
    var date: String = ""
    var image: String = ""
    var summary: String = ""
    var title: String = ""
    var body: String = ""
    var url: String = ""
    var thumbnail: String = ""
    var link: String = ""
    var description: String = ""
    var author: String = ""
    var tags: String = ""
    var comments: String = ""
    var idStr: String = ""
    var source: String = ""
    var subtype: String = ""
    var authorName: String = ""
    var authorImage: String = ""
    var fromUser: String = ""

    /**
     * Two items are equal whenever their ids match, even if every other field differs.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is NewsItem) return false

        if (id != other.id) return false
        return true
    }

    /**
     * Hashes only the id, matching equals so hash-based sets keep one item per id.
     */
    override fun hashCode(): Int {
        return this.id.hashCode()
    }

    override fun toString(): String {
        return "News(id=$id)"
    }


}
