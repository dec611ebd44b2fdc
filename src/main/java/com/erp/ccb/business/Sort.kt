/*
 * Builds, for one sort type, an ordered map from "field,direction" keys to display labels. The
 * init block picks a branch by type, adds the shared entries, then calls one typeX helper that
 * appends field and direction combinations. Because the map is a LinkedHashMap, options keep the
 * order in which they were added.
 */
package com.erp.ccb.business

class Sort(val type: Int) {

    /**
     * Index-aligned with conditionTypeName, so asc pairs with 从低到高 and desc with 从高到低. Both arrays
     * sit above init, so they are set before the helpers read them; declared below init, they
     * would still be null there.
     */
    private val conditionType = arrayOf("asc", "desc")

    private val conditionTypeName = arrayOf("从低到高", "从高到低")

    val linkedHashMap: LinkedHashMap<String, String>

    init {
        linkedHashMap = LinkedHashMap<String, String>()
        // A type outside the SORT_TYPE constants matches no branch and leaves the map empty.
        when (type) {
            SORT_TYPE_ONE -> {
                // The key "," has an empty field and direction; its label marks it as the combined
                // default.
                linkedHashMap.put(",", "综合排序")
                linkedHashMap.put("recentProduct.OCRecentSaleAmount,desc", "销量从高到低")
                typeOne()
            }
            SORT_TYPE_TWO -> {
                linkedHashMap.put(",", "综合排序")
                linkedHashMap.put("recentProduct.OCRecentSaleAmount,desc", "销量从高到低")
                typeTwo()
            }
            SORT_TYPE_TWO1 -> {
                linkedHashMap.put(",", "综合排序")
                // This type, like SORT_TYPE_FOUR, keys sales on ocRecentSaleAmount instead of
                // recentProduct.OCRecentSaleAmount.
                linkedHashMap.put("ocRecentSaleAmount,desc", "销量从高到低")
                typeTwo()
            }
            SORT_TYPE_THREE -> {
                linkedHashMap.put(",", "综合排序")
                linkedHashMap.put("recentProduct.OCRecentSaleAmount,desc", "销量从高到低")
                typeThree()
            }
            SORT_TYPE_FOUR -> {
                linkedHashMap.put(",", "综合排序")
                linkedHashMap.put("ocRecentSaleAmount,desc", "销量从高到低")
                typeFour()
            }
            SORT_TYPE_FIVE -> {
                linkedHashMap.put(",", "综合排序")
                linkedHashMap.put("recentProduct.OCRecentSaleAmount,desc", "销量从高到低")
                typeFive()
            }
            SORT_TYPE_SIX -> {
                linkedHashMap.put(",", "综合排序")
                // This type offers no sales option, only the default and stock.
                typeSix()
            }
        }

    }

    private fun typeOne() {
        // Listing time is added by hand, descending first, ahead of the generated price and stock
        // entries.
        linkedHashMap.put("firstImpTime,desc", "上架时间由晚到早")
        linkedHashMap.put("firstImpTime,asc", "上架时间由早到晚")

        val sortType = arrayOf("taxPrice", "distQty")
        val sortTypeName = arrayOf("进货价格", "库存")
        // The outer loop runs over fields and the inner loop over directions, so each field yields
        // asc then desc. For example, taxPrice with direction index 1 gives key "taxPrice,desc"
        // and label "进货价格从高到低".
        for (element in sortType.indices) {
            for (element2 in conditionType.indices) {
                linkedHashMap.put("${sortType[element]},${conditionType[element2]}", "${sortTypeName[element]}${conditionTypeName[element2]}")
            }
        }
    }

    private fun typeTwo() {
        // Stock comes before price here, and sortType and sortTypeName must keep the same length
        // and order.
        val sortType = arrayOf("distQty", "taxPrice")
        val sortTypeName = arrayOf("库存", "进货价格")
        for (element in sortType.indices) {
            for (element2 in conditionType.indices) {
                linkedHashMap.put("${sortType[element]},${conditionType[element2]}", "${sortTypeName[element]}${conditionTypeName[element2]}")
            }
        }
    }

    private fun typeThree() {
        // Yields the same entries as typeTwo.
        val sortType = arrayOf("distQty", "taxPrice")
        val sortTypeName = arrayOf("库存", "进货价格")
        for (element in sortType.indices) {
            for (element2 in conditionType.indices) {
                linkedHashMap.put("${sortType[element]},${conditionType[element2]}", "${sortTypeName[element]}${conditionTypeName[element2]}")
            }
        }
    }

    private fun typeFour() {
        // Price only, so this adds two entries.
        val sortType = arrayOf("taxPrice")
        val sortTypeName = arrayOf("进货价格")
        for (element in sortType.indices) {
            for (element2 in conditionType.indices) {
                linkedHashMap.put("${sortType[element]},${conditionType[element2]}", "${sortTypeName[element]}${conditionTypeName[element2]}")
            }
        }
    }

    private fun typeFive() {
        val sortType = arrayOf("distQty", "taxPrice")
        val sortTypeName = arrayOf("库存", "进货价格")
        for (element in sortType.indices) {
            for (element2 in conditionType.indices) {
                linkedHashMap.put("${sortType[element]},${conditionType[element2]}", "${sortTypeName[element]}${conditionTypeName[element2]}")
            }
        }
    }

    private fun typeSix() {
        // Stock only: adds "distQty,asc" and "distQty,desc".
        val sortType = arrayOf("distQty")
        val sortTypeName = arrayOf("库存")
        for (element in sortType.indices) {
            for (element2 in conditionType.indices) {
                linkedHashMap.put("${sortType[element]},${conditionType[element2]}", "${sortTypeName[element]}${conditionTypeName[element2]}")
            }
        }
    }


}
