/*
 * Holds a fixed, ordered roster of nineteen TableturfOpponent records, built once and exposed as a
 * read-only list. Each entry is built from positional arguments in this order: an id string, a
 * display name, an integer, two three-element string lists, a list of 0, 1 and 2, a third string
 * list and a boolean. What each value means therefore depends entirely on TableturfOpponent's
 * parameter order. Nothing in the roster is mutated after construction.
 */
package com.dalmefen.retrogames

/**
 * As a Kotlin object this is initialized on first access, so the list is built once and shared by
 * every reader; listOf returns a read-only List.
 */
object OriginalTableturfOpponents {
    /**
     * The integer argument runs 0 through 18 in declaration order, so it equals each entry's index
     * in this list; inserting or reordering entries breaks that match unless the numbers are
     * updated too. In every entry each of the three string lists repeats one value three times,
     * and the numeric list is always 0, 1, 2. The final boolean is false for every entry except
     * the last, MiniGameKurage3.
     */
    val all = listOf(TableturfOpponent("MiniGameKurage0", "Baby Jelly", 0, listOf("Kurage0", "Kurage0", "Kurage0"), listOf("Rectangle", "Rectangle", "Rectangle"), listOf(0, 1, 2), listOf("AccumulateSpecial", "AccumulateSpecial", "AccumulateSpecial"), false),
TableturfOpponent("MiniGameKurage1", "Cool Jelly", 1, listOf("Kurage1", "Kurage1", "Kurage1"), listOf("Rectangle", "Rectangle", "Rectangle"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("MiniGameKurage2", "Aggro Jelly", 2, listOf("Kurage2", "Kurage2", "Kurage2"), listOf("Zigzag", "Zigzag", "Zigzag"), listOf(0, 1, 2), listOf("Aggressive", "Aggressive", "Aggressive"), false),
TableturfOpponent("WeaponShop", "Sheldon", 3, listOf("WeaponShop", "WeaponShop", "WeaponShop"), listOf("Cross", "Cross", "Cross"), listOf(0, 1, 2), listOf("AccumulateSpecial", "AccumulateSpecial", "AccumulateSpecial"), false),
TableturfOpponent("GearShopHead", "Gnarly Eddy", 4, listOf("GearShopHead", "GearShopHead", "GearShopHead"), listOf("Zigzag", "Zigzag", "Zigzag"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("GearShopClothes", "Jel La Fleur", 5, listOf("GearShopClothes", "GearShopClothes", "GearShopClothes"), listOf("Square", "Square", "Square"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("GearShopShoes", "Mr. Coco", 6, listOf("GearShopShoes", "GearShopShoes", "GearShopShoes"), listOf("Square", "Square", "Square"), listOf(0, 1, 2), listOf("Aggressive", "Aggressive", "Aggressive"), false),
TableturfOpponent("GoodsShop", "Harmony", 7, listOf("GoodsShop", "GoodsShop", "GoodsShop"), listOf("CenterHole", "CenterHole", "CenterHole"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("Judge", "Judd", 8, listOf("Judge", "Judge", "Judge"), listOf("Cross", "Cross", "Cross"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("JudgeJr", "Li'l Judd", 9, listOf("JudgeJr", "JudgeJr", "JudgeJr"), listOf("WDiamond", "WDiamond", "WDiamond"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("Vendor", "Murch", 10, listOf("Vendor", "Vendor", "Vendor"), listOf("CenterHole", "CenterHole", "CenterHole"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("IdolA", "Shiver", 11, listOf("Fuka", "Fuka", "Fuka"), listOf("SShape", "SShape", "SShape"), listOf(0, 1, 2), listOf("Aggressive", "Aggressive", "Aggressive"), false),
TableturfOpponent("IdolB", "Frye", 12, listOf("Utsuho", "Utsuho", "Utsuho"), listOf("Rectangle", "Rectangle", "Rectangle"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("IdolC", "Big Man", 13, listOf("Mantaro", "Mantaro", "Mantaro"), listOf("Zigzag", "Zigzag", "Zigzag"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("Mother", "Marigold", 14, listOf("Mother", "Mother", "Mother"), listOf("SmallSquare", "SmallSquare", "SmallSquare"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("Atarime", "Cuttlefish", 15, listOf("Atarime", "Atarime", "Atarime"), listOf("Cross", "Cross", "Cross"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("Aori", "Callie", 16, listOf("Aori", "Aori", "Aori"), listOf("Square", "Square", "Square"), listOf(0, 1, 2), listOf("Aggressive", "Aggressive", "Aggressive"), false),
TableturfOpponent("Hotaru", "Marie", 17, listOf("Hotaru", "Hotaru", "Hotaru"), listOf("SShape", "SShape", "SShape"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), false),
TableturfOpponent("MiniGameKurage3", "Clone Jelly", 18, listOf("Kurage3", "Kurage3", "Kurage3"), listOf("Rectangle", "Rectangle", "Rectangle"), listOf(0, 1, 2), listOf("Balance", "Balance", "Balance"), true))
}
