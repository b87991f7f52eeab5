/*
 * Immutable screen state holding the member name, at most four news items, and valid courses
 * grouped by ViewSku, along with the selected group. Each with* method returns a copy that
 * replaces one part. withCourses rebuilds the grouping and keeps the current selection only if
 * that group still has courses; otherwise it picks the first ViewSku in declaration order that is
 * present.
 */
package tv.tok.visselkobe.ui.activities.mypage

import tv.tok.visselkobe.model.Course
import tv.tok.visselkobe.model.Courses
import tv.tok.visselkobe.model.MemberNameResponse
import tv.tok.visselkobe.model.NewsResponse
import tv.tok.visselkobe.ui.activities.mypage.CourseSkuResolver.toViewSku

data class MyPageState(
        @JvmField val currentSelect: ViewSku? = null,
        @JvmField val name: MemberNameResponse? = null,
        private val allCourse: Map<ViewSku, List<Course>> = emptyMap(),
        @JvmField val newsListData: List<NewsResponse.NewsModel> = emptyList()
) {

    fun withCourses(model: Courses?): MyPageState {
        val courses = model?.courses ?: run {
            // A null model or null course list clears the groups and the selection but keeps the
            // name and news.
            return copy(currentSelect = null, allCourse = emptyMap())
        }

        val dataMap = mutableMapOf<ViewSku, List<Course>>()
        courses
                .filterNotNull()
                .filter {
                    it.isValid
                }
                .forEach {
                    // Courses whose sku appears in no SkuLists group are dropped here, so they
                    // never show up in any tab.
                    val type = it.toViewSku() ?: return@forEach
                    if (dataMap.keys.contains(type)) {
                        val data = dataMap[type]?.toMutableList() ?: mutableListOf()
                        data.add(it)
                        dataMap[type] = data.toList()
                    } else {
                        dataMap[type] = listOf(it)
                    }
                }

        val currentSelect = if (dataMap.keys.isEmpty()) {
            null
        } else {
            if (this.currentSelect != null && dataMap.containsKey(this.currentSelect)) {
                this.currentSelect
            } else {
                // For example, with groups GOLD and KIDS and a previous selection of PREMIUM, the
                // selection becomes GOLD, because GOLD comes before KIDS in ViewSku.
                ViewSku.entries.find {
                    dataMap.containsKey(it)
                }
            }
        }

        return copy(
                currentSelect = currentSelect,
                allCourse = dataMap
        )
    }

    fun withMemberName(name: MemberNameResponse?): MyPageState {
        return copy(name = name)
    }

    fun withNews(newsModels: List<NewsResponse.NewsModel>?): MyPageState {
        // A null list becomes empty, and only the first four items are kept.
        return copy(newsListData = newsModels?.take(4) ?: emptyList())
    }

    fun withSelectedSku(sku: ViewSku): MyPageState {
        // The sku is not checked against the groups, so picking one that has no courses makes
        // getSelectedCourses return an empty list.
        return copy(currentSelect = sku)
    }

    fun getSelectedCourses(): List<Course> {
        return currentSelect?.let { allCourse[it] } ?: emptyList()
    }

    fun getSkus(): Set<ViewSku> {
        return allCourse.keys
    }
}
