/*
 * Holds the layout and animation data for each game actor as JSON text, keyed by actor name, and
 * never parses it itself. Each document has a "layout" object and an "animations" object. The
 * layout lists textures, materials and panes, and these refer to each other by zero-based array
 * position. A material's "textures" entries point into the layout's texture list, a pane's
 * "material" points into the material list, and a pane's "parent" points to an earlier pane, or is
 * null for the root. Each animation has its own texture list, frame count and loop flag. Its
 * entries target panes or materials by name.
 */
package com.dalmefen.retrogames

/**
 * Layout and animation JSON for each actor, keyed by actor name.
 */
object RecoveredRaidersActors {
    /**
     * Built with mapOf, so a lookup by an unknown actor name returns null, and iteration follows
     * the order written here. Because every cross-reference is positional, inserting or removing
     * an array element shifts all later indices. For example, in Twin_Ball the pane P_SakeLeg_00
     * has "parent": 5, which is N_SakeLeg_00. In CrashRock, the keys for P_RockL_00 (0, 1, 2) line
     * up with the first three names in that animation's texture list. These are raw strings, so a
     * "$" added to the text would start a Kotlin template. The leading whitespace is left in
     * place, and JSON parsing ignores it.
     */
    val source: Map<String, String> = mapOf(
        "Mining_Obstacle" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": [
                        "raiders-mining-obstacle-bg-mining-rockl",
                        "raiders-mining-obstacle-bg-mining-rockm",
                        "raiders-mining-obstacle-bg-mining-rocks",
                        "raiders-mining-obstacle-bigikura-00",
                        "raiders-mining-obstacle-soltcoin-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Coin_00", "textures": [4], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RockS_00", "textures": [2], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RockM_00", "textures": [1], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RockL_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RareCoin_00", "textures": [3], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_CollisionCoin_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [-2.5, -2.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [60.0, 60.0], "parent": 1},
                        {"type": "bnd1", "name": "B_CollisionRock_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [75.0, 75.0], "parent": 1},
                        {"type": "pic1", "name": "P_Coin_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RareCoin_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 1, "material": 4, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RockS_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 1, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RockM_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 120.0], "parent": 1, "material": 2, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RockL_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [320.0, 320.0], "parent": 1, "material": 3, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "CrashRock": {"version": 150994944,
                            "entries": [
                                {"name": "P_RockS_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 6], [1.0, 7], [9.0, 8]]}]},
                                {"name": "P_RockM_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 3], [1.0, 4], [9.0, 5]]}]},
                                {"name": "P_RockL_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1], [9.0, 2]]}]}],
                            "textures": [
                                "raiders-mining-obstacle-bg-mining-rockl",
                                "raiders-mining-obstacle-bg-mining-rockl-crash-00",
                                "raiders-mining-obstacle-bg-mining-rockl-crash-01",
                                "raiders-mining-obstacle-bg-mining-rockm",
                                "raiders-mining-obstacle-bg-mining-rockm-crash-00",
                                "raiders-mining-obstacle-bg-mining-rockm-crash-01",
                                "raiders-mining-obstacle-bg-mining-rocks",
                                "raiders-mining-obstacle-bg-mining-rocks-crash-00",
                                "raiders-mining-obstacle-bg-mining-rocks-crash-01"],
                            "frames": 16, "loop": false},
                        "Loop": {"version": 150994944,
                            "entries": [
                                {"name": "P_RareCoin_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 1.0, 0.0], [8.0, 1.0, 0.0], [8.0, -1.0, 0.0], [24.0, -1.0, 0.0], [24.0, 1.0, 0.0]]},
                                    {"tag": "FLPA", "index": 0, "target": 7, "curve": 2, "keys": [[0.0, 1.0, 0.0], [16.0, 1.0, 0.0], [16.0, -1.0, 0.0]]}]}],
                            "textures": [], "frames": 31, "loop": true},
                        "Type": {"version": 150994944,
                            "entries": [
                                {"name": "P_Coin_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]},
                                {"name": "P_RockS_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[1.0, 0], [2.0, 1], [3.0, 0]]}]},
                                {"name": "P_RockM_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[2.0, 0], [3.0, 1], [4.0, 0]]}]},
                                {"name": "P_RockL_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[3.0, 0], [4.0, 1]]}]},
                                {"name": "P_RareCoin_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1], [2.0, 0]]}]}],
                            "textures": [], "frames": 4, "loop": false}}}""",

        "Twin_Ball" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": [
                        "raiders-twin-ball-sakeleg-rotate-00",
                        "raiders-twin-ball-sakeliensmall-rotate-00",
                        "raiders-twin-ball-sakesaucer-rotate-00",
                        "raiders-twin-ball-sakewings-rotate-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_SakeSmall_00", "textures": [1], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_SakeLeg_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_SakeSaucer_00", "textures": [2], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_SakeWing_00", "textures": [3], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_Collision_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 120.0], "parent": 1},
                        {"type": "pan1", "name": "N_SakeSmall_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_SakeSmall_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 3, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_SakeLeg_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_SakeLeg_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 5, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_SakeSaucer_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_SakeSaucer_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 7, "material": 2, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_SakeWing_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_SakeWing_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 9, "material": 3, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "LoopToss": {"version": 150994944,
                            "entries": [
                                {"name": "N_All_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 5, "curve": 2, "keys": [[0.0, 0.0, 0.0], [10.0, 0.0, 0.0], [10.0, -90.0, 0.0], [20.0, -90.0, 0.0], [20.0, -180.0, 0.0], [30.0, -180.0, 0.0], [30.0, -270.0, 0.0]]}]},
                                {"name": "P_SakeLeg_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [5.0, 1], [10.0, 0], [15.0, 1], [20.0, 0], [25.0, 1], [30.0, 0], [35.0, 1]]}]},
                                {"name": "P_SakeSaucer_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 3], [5.0, 2], [10.0, 3], [15.0, 2], [20.0, 3], [25.0, 2], [30.0, 3], [35.0, 2]]}]},
                                {"name": "P_SakeWing_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 5], [5.0, 4], [10.0, 5], [15.0, 4], [20.0, 5], [25.0, 4], [30.0, 5], [35.0, 4]]}]}],
                            "textures": [
                                "raiders-twin-ball-sakeleg-rotate-00",
                                "raiders-twin-ball-sakeleg-walk-01",
                                "raiders-twin-ball-sakesaucer-normal-00",
                                "raiders-twin-ball-sakesaucer-rotate-00",
                                "raiders-twin-ball-sakewings-flap-00",
                                "raiders-twin-ball-sakewings-rotate-00"],
                            "frames": 39, "loop": true},
                        "Type": {"version": 150994944,
                            "entries": [
                                {"name": "N_SakeSmall_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]},
                                {"name": "N_SakeLeg_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1], [2.0, 0]]}]},
                                {"name": "N_SakeSaucer_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[1.0, 0], [2.0, 1], [3.0, 0]]}]},
                                {"name": "N_SakeWing_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[2.0, 0], [3.0, 1]]}]}],
                            "textures": [], "frames": 3, "loop": false}}}""",

        "Twin_Coin" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-twin-coin-soltcoin-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Coin_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RareCoin_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_Collision_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [70.0, 70.0], "parent": 0},
                        {"type": "bnd1", "name": "B_CollisionLarge_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 120.0], "parent": 0},
                        {"type": "pic1", "name": "P_Coin_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [2.5, 2.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 0, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RareCoin_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [2.5, 2.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [2.0, 2.0], "size": [80.0, 80.0], "parent": 0, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Variation": {"version": 150994944,
                            "entries": [
                                {"name": "P_Coin_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]},
                                {"name": "P_RareCoin_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1]]}]}],
                            "textures": [], "frames": 1, "loop": false}}}""",

        "Twin_DashEffect" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-twin-dasheffect-jaggling-dash-effect-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_pict_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "pic1", "name": "P_pict_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 40.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Anim": {"version": 150994944,
                            "entries": [
                                {"name": "P_pict_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [4.0, 1], [8.0, 2]]}]}],
                            "textures": [
                                "raiders-twin-dasheffect-jaggling-dash-effect-00",
                                "raiders-twin-dasheffect-jaggling-dash-effect-01",
                                "raiders-twin-dasheffect-jaggling-dash-effect-02"],
                            "frames": 11, "loop": false},
                        "TypeDirection": {"version": 150994944,
                            "entries": [
                                {"name": "N_All_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 4, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 180.0, 0.0]]}]}],
                            "textures": [], "frames": 1, "loop": false}}}""",

        "Twin_Heart" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-twin-heart-icon-heartr"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_pict_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pic1", "name": "P_pict_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 40.0], "parent": 0, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "In": {"version": 150994944,
                            "entries": [
                                {"name": "P_pict_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [15.0, 0]]}]}],
                            "textures": [
                                "raiders-twin-heart-icon-heartbreakr",
                                "raiders-twin-heart-icon-heartr"],
                            "frames": 60, "loop": false}}}""",

        "Twin_Ika" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-twin-ika-ika-normal-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Ika_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_Collision_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 60.0], "parent": 1},
                        {"type": "bnd1", "name": "B_CollisionLarge_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [230.0, 60.0], "parent": 1},
                        {"type": "pic1", "name": "P_Ika_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [2.5, 5.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Move": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ika_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [8.0, 1]]}]}],
                            "textures": ["raiders-twin-ika-ika-normal-00", "raiders-twin-ika-ika-normal-03"],
                            "frames": 15, "loop": true},
                        "Toss": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ika_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [4.0, 2], [12.0, 0]]}]}],
                            "textures": ["raiders-twin-ika-ika-normal-00", "raiders-twin-ika-ika-normal-01", "raiders-twin-ika-ika-normal-02"],
                            "frames": 16, "loop": false}}}""",

        "Twin_Jelly" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-twin-jelly-bg-jaggling-jelly-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Jelly_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "pic1", "name": "P_Jelly_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 40.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Jump": {"version": 150994944,
                            "entries": [
                                {"name": "N_All_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 2.5], [8.0, 20.0, 0.0], [16.0, 0.0, 0.0], [24.0, 20.0, 0.0], [32.0, 0.0, 0.0], [40.0, 20.0, 0.0], [48.0, 0.0, 0.0], [56.0, 20.0, 0.0], [64.0, 0.0, 0.0], [72.0, 20.0, 0.0], [80.0, 0.0, 0.0], [88.0, 20.0, 0.0], [96.0, 0.0, 0.0], [104.0, 20.0, 0.0], [112.0, 0.0, -2.5]]}]}],
                            "textures": [], "frames": 112, "loop": false},
                        "RythmHigh": {"version": 150994944,
                            "entries": [
                                {"name": "N_All_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 2.0], [5.0, 10.0, 0.0], [10.0, 0.0, -2.0]]}]}],
                            "textures": [], "frames": 10, "loop": false},
                        "RythmLow": {"version": 150994944,
                            "entries": [
                                {"name": "N_All_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, -1.0], [5.0, -5.0, 0.0], [10.0, 0.0, 1.0]]}]}],
                            "textures": [], "frames": 10, "loop": false},
                        "TypeDirection": {"version": 150994944,
                            "entries": [
                                {"name": "P_Jelly_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 4, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 180.0, 0.0], [2.0, 180.0, 0.0], [2.0, 0.0, 0.0], [3.0, 0.0, 0.0], [3.0, 180.0, 0.0], [4.0, 180.0, 0.0], [4.0, 0.0, 0.0], [5.0, 0.0, 0.0], [5.0, 180.0, 0.0], [6.0, 180.0, 0.0], [6.0, 0.0, 0.0]]}]},
                                {"name": "P_Jelly_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [2.0, 1], [4.0, 2], [5.0, 3]]}]}],
                            "textures": [
                                "raiders-twin-jelly-bg-jaggling-jelly-00",
                                "raiders-twin-jelly-bg-jaggling-jelly-01",
                                "raiders-twin-jelly-bg-jaggling-jelly-02",
                                "raiders-twin-jelly-bg-jaggling-jelly-03"],
                            "frames": 6, "loop": false}}}""",

        "Twin_Robot" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-twin-robot-explorationbot-default-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Robot_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_Collision_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [150.0, 85.0], "parent": 1},
                        {"type": "bnd1", "name": "B_CollisionLarge_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [280.0, 85.0], "parent": 1},
                        {"type": "pic1", "name": "P_Robot_00", "flags": 1, "origin": 8, "alpha": 255, "translation": [0.0, -42.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 120.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Move": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [4.0, 1], [8.0, 2], [12.0, 3]]}]}],
                            "textures": [
                                "raiders-twin-robot-explorationbot-walk-00",
                                "raiders-twin-robot-explorationbot-walk-01",
                                "raiders-twin-robot-explorationbot-walk-02",
                                "raiders-twin-robot-explorationbot-walk-03"],
                            "frames": 15, "loop": true},
                        "Toss": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [6.0, 2], [12.0, 3], [18.0, 4], [24.0, 1]]}]}],
                            "textures": [
                                "raiders-twin-robot-explorationbot-bounce-00",
                                "raiders-twin-robot-explorationbot-default-00",
                                "raiders-twin-robot-explorationbot-jump-00",
                                "raiders-twin-robot-explorationbot-jump-01",
                                "raiders-twin-robot-explorationbot-jump-02"],
                            "frames": 24, "loop": false}}}""",

        "Mining_Robot" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": [
                        "raiders-mining-robot-explorationbot-mining-00",
                        "raiders-mining-robot-explorationbot-mining-damage-00",
                        "raiders-mining-robot-explorationbot-mining-effect-00",
                        "raiders-mining-robot-explorationbot-mining-effectl-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Robot_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_Effect_00", "textures": [2], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_EffectL_00", "textures": [3, 3], "flags": 106, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0], [0.0, 0.0, 0.0, 1.0, 1.0]], "binaryAlphaOverlay": true},
                        {"name": "P_RobotDamage_00", "textures": [1], "flags": 21, "black": [100, 0, 0, 0], "white": [255, 20, 20, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "pan1", "name": "N_Robot_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_Robot_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 2, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RobotDamage_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 1, "material": 3, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_Effect_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_Effect_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, -20.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 40.0], "parent": 5, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_EffectL_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 80.0], "parent": 5, "material": 2, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "bnd1", "name": "B_CollisionForRock_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 2.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [23.5, 23.5], "parent": 1},
                        {"type": "bnd1", "name": "B_CollisionForCoin_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [85.0, 85.0], "parent": 1}]},
                    "animations": {
                        "Damage": {"version": 150994944,
                            "entries": [
                                {"name": "P_RobotDamage_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 0.0, 1.6666666269302368], [3.0, 5.0, 1.6666666269302368], [3.0, 5.0, -1.6666666269302368], [9.0, -5.0, -1.6666666269302368], [9.0, -5.0, 1.6666666269302368], [15.0, 5.0, 1.6666666269302368], [15.0, 5.0, -1.6666666269302368], [21.0, -5.0, -1.6666666269302368], [21.0, -5.0, 1.6666666269302368], [24.0, 0.0, 1.6666666269302368], [27.0, 5.0, 1.6666666269302368], [27.0, 5.0, -1.6666666269302368], [33.0, -5.0, -1.6666666269302368]]},
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [5.0, 0], [10.0, 1], [15.0, 0], [20.0, 1], [25.0, 0]]}]},
                                {"name": "N_Robot_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [30.0, 1]]}]}],
                            "textures": [], "frames": 30, "loop": false},
                        "Muteki": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [5.0, 0], [10.0, 1], [15.0, 0], [20.0, 1], [25.0, 0], [30.0, 1], [35.0, 0], [40.0, 1], [45.0, 0], [50.0, 1], [55.0, 0], [60.0, 1], [65.0, 0], [70.0, 1], [75.0, 0], [80.0, 1], [85.0, 0], [90.0, 1], [95.0, 0], [100.0, 1], [105.0, 0], [110.0, 1], [115.0, 0], [120.0, 1]]}]}],
                            "textures": [], "frames": 120, "loop": false},
                        "Gold": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 0.0, 100.0], [1.0, 100.0, 100.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 100.0], [1.0, 100.0, 100.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 4, "curve": 2, "keys": [[0.0, 255.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 5, "curve": 2, "keys": [[0.0, 255.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 255.0, -255.0], [1.0, 0.0, -255.0]]}]}],
                            "textures": [], "frames": 1, "loop": false},
                        "MoveLoop": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [8.0, 1]]}]}],
                            "textures": [
                                "raiders-mining-robot-explorationbot-mining-00",
                                "raiders-mining-robot-explorationbot-mining-01"],
                            "frames": 15, "loop": true},
                        "MoveLoopNoAccel": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [8.0, 1]]}]}],
                            "textures": [
                                "raiders-mining-robot-explorationbot-mining-slow-00",
                                "raiders-mining-robot-explorationbot-mining-slow-01"],
                            "frames": 15, "loop": true},
                        "GoldMoveLoop": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 4, "curve": 2, "keys": [[0.0, 0.0, 0.0], [12.0, 0.0, 0.0], [12.0, 180.0, 0.0]]}]},
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [4.0, 1], [8.0, 2], [16.0, 1]]}]}],
                            "textures": [
                                "raiders-mining-robot-explorationbot-mining-00",
                                "raiders-mining-robot-explorationbot-mining-02",
                                "raiders-mining-robot-explorationbot-mining-03"],
                            "frames": 19, "loop": true},
                        "EffectLoop": {"version": 150994944,
                            "entries": [
                                {"name": "P_Effect_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 1.0, 0.0], [8.0, 1.0, 0.0], [8.0, -1.0, 0.0]]}]},
                                {"name": "P_EffectL_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 1.0, 0.0], [8.0, 1.0, 0.0], [8.0, -1.0, 0.0]]}]},
                                {"name": "P_Effect_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [4.0, 1], [8.0, 0], [12.0, 1], [16.0, 0]]}]},
                                {"name": "P_EffectL_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 2], [4.0, 3], [8.0, 2], [12.0, 3], [16.0, 2]]}]}],
                            "textures": [
                                "raiders-mining-robot-explorationbot-mining-effect-00",
                                "raiders-mining-robot-explorationbot-mining-effect-01",
                                "raiders-mining-robot-explorationbot-mining-effectl-00",
                                "raiders-mining-robot-explorationbot-mining-effectl-01"],
                            "frames": 15, "loop": true},
                        "TypeEffect": {"version": 150994944,
                            "entries": [
                                {"name": "P_Effect_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1], [2.0, 0]]}]},
                                {"name": "P_EffectL_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[1.0, 0], [2.0, 1]]}]}],
                            "textures": [], "frames": 2, "loop": false},
                        "GoldEndLoop": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [8.0, 1]]}]}],
                            "textures": [], "frames": 15, "loop": false},
                        "TypeDamageSide": {"version": 150994944,
                            "entries": [
                                {"name": "P_RobotDamage_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 4, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 180.0, 0.0]]}]}],
                            "textures": [], "frames": 1, "loop": false}}}""",

        "Trampoline_Robot" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-trampoline-robot-explorationbot-default-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Robot_00", "textures": [0], "flags": 21, "black": [100, 0, 0, 0], "white": [255, 20, 20, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_CollisionForIka_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [150.0, 85.0], "parent": 1},
                        {"type": "bnd1", "name": "B_CollisionForSake_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [75.0, 60.0], "parent": 1},
                        {"type": "pic1", "name": "P_Robot_00", "flags": 1, "origin": 8, "alpha": 255, "translation": [0.0, -42.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 120.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Damage": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [4.0, 0], [8.0, 1], [12.0, 0], [16.0, 1], [20.0, 0], [24.0, 1]]}]},
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 100.0, 0.0], [24.0, 100.0, 0.0], [24.0, 0.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 5, "curve": 2, "keys": [[0.0, 20.0, 0.0], [24.0, 20.0, 0.0], [24.0, 255.0, 9.791666984558105]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 20.0, 0.0], [24.0, 20.0, 0.0], [24.0, 255.0, 0.0]]}]}],
                            "textures": [], "frames": 24, "loop": false},
                        "Muteki": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 0, "tracks": [
                                    {"tag": "FLVC", "index": 0, "target": 16, "curve": 2, "keys": [[0.0, 255.0, 0.0], [5.0, 255.0, 0.0], [5.0, 0.0, 0.0], [10.0, 0.0, 0.0], [10.0, 255.0, 0.0], [15.0, 255.0, 0.0], [15.0, 0.0, 0.0], [20.0, 0.0, 0.0], [20.0, 255.0, 0.0], [25.0, 255.0, 0.0], [25.0, 0.0, 0.0], [30.0, 0.0, 0.0], [30.0, 255.0, 0.0], [35.0, 255.0, 0.0], [35.0, 0.0, 0.0], [40.0, 0.0, 0.0], [40.0, 255.0, 0.0], [45.0, 255.0, 0.0], [45.0, 0.0, 0.0], [50.0, 0.0, 0.0], [50.0, 255.0, 0.0], [55.0, 255.0, 0.0], [55.0, 0.0, 0.0], [60.0, 0.0, 0.0], [60.0, 255.0, 0.0], [65.0, 255.0, 0.0], [65.0, 0.0, 0.0], [70.0, 0.0, 0.0], [70.0, 255.0, 0.0], [75.0, 255.0, 0.0], [75.0, 0.0, 0.0], [80.0, 0.0, 0.0], [80.0, 255.0, 0.0], [85.0, 255.0, 0.0], [85.0, 0.0, 0.0], [90.0, 0.0, 0.0], [90.0, 255.0, 0.0], [95.0, 255.0, 0.0], [95.0, 0.0, 0.0], [100.0, 0.0, 0.0], [100.0, 255.0, 0.0], [105.0, 255.0, 0.0], [105.0, 0.0, 0.0], [110.0, 0.0, 0.0], [110.0, 255.0, 0.0], [115.0, 255.0, 0.0], [115.0, 0.0, 0.0], [120.0, 0.0, 0.0], [120.0, 255.0, 0.0], [125.0, 255.0, 0.0], [125.0, 0.0, 0.0], [130.0, 0.0, 0.0], [130.0, 255.0, 0.0], [135.0, 255.0, 0.0], [135.0, 0.0, 0.0], [140.0, 0.0, 0.0], [140.0, 255.0, 0.0]]}]}],
                            "textures": [], "frames": 140, "loop": false},
                        "TypeGold": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 0.0, 100.0], [1.0, 100.0, 100.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 100.0], [1.0, 100.0, 100.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 255.0, -255.0], [1.0, 0.0, -255.0]]}]}],
                            "textures": [], "frames": 1, "loop": false},
                        "GoldEndLoop": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 100.0, 0.0], [8.0, 100.0, 0.0], [8.0, 0.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 100.0, 0.0], [8.0, 100.0, 0.0], [8.0, 0.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [8.0, 0.0, 0.0], [8.0, 255.0, 0.0]]}]}],
                            "textures": [], "frames": 15, "loop": true},
                        "TypeTexture": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 4, "curve": 2, "keys": [[1.0, 0.0, 0.0], [2.0, 0.0, 0.0], [2.0, 180.0, 0.0]]}]},
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]}],
                            "textures": [
                                "raiders-trampoline-robot-explorationbot-damage-00",
                                "raiders-trampoline-robot-explorationbot-default-00"],
                            "frames": 2, "loop": false},
                        "Move": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [4.0, 1], [8.0, 2], [12.0, 3], [16.0, 0]]}]}],
                            "textures": [
                                "raiders-trampoline-robot-explorationbot-walk-00",
                                "raiders-trampoline-robot-explorationbot-walk-01",
                                "raiders-trampoline-robot-explorationbot-walk-02",
                                "raiders-trampoline-robot-explorationbot-walk-03"],
                            "frames": 15, "loop": true},
                        "JumpUp": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1]]}]}],
                            "textures": [
                                "raiders-trampoline-robot-explorationbot-default-00",
                                "raiders-trampoline-robot-explorationbot-jump-00"],
                            "frames": 1, "loop": false},
                        "JumpDown": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1]]}]}],
                            "textures": [
                                "raiders-trampoline-robot-explorationbot-jump-00",
                                "raiders-trampoline-robot-explorationbot-jump-01"],
                            "frames": 1, "loop": false},
                        "Landing": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [6.0, 0]]}]}],
                            "textures": [
                                "raiders-trampoline-robot-explorationbot-default-00",
                                "raiders-trampoline-robot-explorationbot-jump-02"],
                            "frames": 6, "loop": false},
                        "Bounce": {"version": 150994944,
                            "entries": [
                                {"name": "P_Robot_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [6.0, 1]]}]}],
                            "textures": [
                                "raiders-trampoline-robot-explorationbot-bounce-00",
                                "raiders-trampoline-robot-explorationbot-default-00"],
                            "frames": 6, "loop": false}}}""",

        "Trampoline_Ika" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": [
                        "raiders-trampoline-ika-ika-normal-00",
                        "raiders-trampoline-ika-ikataco-hyper-00",
                        "raiders-trampoline-ika-ikataco-hyper-wave-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Ika_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_GoldBody_00", "textures": [1], "flags": 21, "black": [100, 100, 0, 0], "white": [255, 255, 0, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_GoldWave_00", "textures": [2], "flags": 21, "black": [100, 100, 0, 0], "white": [255, 255, 0, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_ColForRobot_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [85.0, 70.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColForSake_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [45.0, 55.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColGoldForRobot_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 100.0], "parent": 1},
                        {"type": "pan1", "name": "N_Ika_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_Ika_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [2.5, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 5, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_IkaGold_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_GoldBody_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 120.0], "parent": 7, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_GoldWave_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 40.0], "parent": 7, "material": 2, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Damage": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ika_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [4.0, 0], [8.0, 1], [12.0, 0], [16.0, 1], [20.0, 0], [24.0, 1], [28.0, 0], [32.0, 1], [36.0, 0], [40.0, 1], [44.0, 0], [48.0, 1], [52.0, 0], [56.0, 1], [60.0, 0], [64.0, 1], [68.0, 0], [72.0, 1], [76.0, 0], [80.0, 1], [84.0, 0], [88.0, 1], [92.0, 0], [96.0, 1]]}]},
                                {"name": "P_Ika_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 100.0, 0.0], [96.0, 100.0, 0.0], [96.0, 0.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 5, "curve": 2, "keys": [[0.0, 20.0, 0.0], [96.0, 20.0, 0.0], [96.0, 255.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 20.0, 0.0], [96.0, 20.0, 0.0], [96.0, 255.0, 0.0]]},
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0]]}]}],
                            "textures": ["raiders-trampoline-ika-ika-damage-00"],
                            "frames": 96, "loop": false},
                        "Muteki": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ika_00", "target": 0, "tracks": [
                                    {"tag": "FLVC", "index": 0, "target": 16, "curve": 2, "keys": [[0.0, 255.0, 0.0], [5.0, 255.0, 0.0], [5.0, 0.0, 0.0], [10.0, 0.0, 0.0], [10.0, 255.0, 0.0], [15.0, 255.0, 0.0], [15.0, 0.0, 0.0], [20.0, 0.0, 0.0], [20.0, 255.0, 0.0], [25.0, 255.0, 0.0], [25.0, 0.0, 0.0], [30.0, 0.0, 0.0], [30.0, 255.0, 0.0], [35.0, 255.0, 0.0], [35.0, 0.0, 0.0], [40.0, 0.0, 0.0], [40.0, 255.0, 0.0], [45.0, 255.0, 0.0], [45.0, 0.0, 0.0], [50.0, 0.0, 0.0], [50.0, 255.0, 0.0], [55.0, 255.0, 0.0], [55.0, 0.0, 0.0], [60.0, 0.0, 0.0], [60.0, 255.0, 0.0], [65.0, 255.0, 0.0], [65.0, 0.0, 0.0], [70.0, 0.0, 0.0], [70.0, 255.0, 0.0], [75.0, 255.0, 0.0], [75.0, 0.0, 0.0], [80.0, 0.0, 0.0], [80.0, 255.0, 0.0], [85.0, 255.0, 0.0], [85.0, 0.0, 0.0], [90.0, 0.0, 0.0], [90.0, 255.0, 0.0]]}]}],
                            "textures": [], "frames": 90, "loop": false},
                        "FallRecovery": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ika_00", "target": 0, "tracks": [
                                    {"tag": "FLVC", "index": 0, "target": 16, "curve": 2, "keys": [[0.0, 255.0, 0.0], [5.0, 255.0, 0.0], [5.0, 0.0, 0.0], [10.0, 0.0, 0.0], [10.0, 255.0, 0.0], [15.0, 255.0, 0.0], [15.0, 0.0, 0.0], [20.0, 0.0, 0.0], [20.0, 255.0, 0.0], [25.0, 255.0, 0.0], [25.0, 0.0, 0.0], [30.0, 0.0, 0.0], [30.0, 255.0, 0.0], [35.0, 255.0, 0.0], [35.0, 0.0, 0.0], [40.0, 0.0, 0.0], [40.0, 255.0, 0.0], [45.0, 255.0, 0.0], [45.0, 0.0, 0.0], [50.0, 0.0, 0.0], [50.0, 255.0, 0.0], [55.0, 255.0, 0.0], [55.0, 0.0, 0.0], [60.0, 0.0, 0.0], [60.0, 255.0, 0.0], [65.0, 255.0, 0.0], [65.0, 0.0, 0.0], [70.0, 0.0, 0.0], [70.0, 255.0, 0.0], [75.0, 255.0, 0.0], [75.0, 0.0, 0.0], [80.0, 0.0, 0.0], [80.0, 255.0, 0.0], [85.0, 255.0, 0.0], [85.0, 0.0, 0.0], [90.0, 0.0, 0.0], [90.0, 255.0, 0.0], [95.0, 255.0, 0.0], [95.0, 0.0, 0.0], [100.0, 0.0, 0.0], [100.0, 255.0, 0.0], [105.0, 255.0, 0.0], [105.0, 0.0, 0.0], [110.0, 0.0, 0.0], [110.0, 255.0, 0.0], [115.0, 255.0, 0.0], [115.0, 0.0, 0.0], [120.0, 0.0, 0.0], [120.0, 255.0, 0.0], [125.0, 255.0, 0.0], [125.0, 0.0, 0.0], [130.0, 0.0, 0.0], [130.0, 255.0, 0.0], [135.0, 255.0, 0.0], [135.0, 0.0, 0.0], [140.0, 0.0, 0.0], [140.0, 255.0, 0.0], [145.0, 255.0, 0.0], [145.0, 0.0, 0.0], [150.0, 0.0, 0.0], [150.0, 255.0, 0.0], [155.0, 255.0, 0.0], [155.0, 0.0, 0.0], [160.0, 0.0, 0.0], [160.0, 255.0, 0.0], [165.0, 255.0, 0.0], [165.0, 0.0, 0.0], [170.0, 0.0, 0.0], [170.0, 255.0, 0.0], [175.0, 255.0, 0.0], [175.0, 0.0, 0.0], [180.0, 0.0, 0.0], [180.0, 255.0, 0.0]]}]}],
                            "textures": [], "frames": 180, "loop": false},
                        "TypeGold": {"version": 150994944,
                            "entries": [
                                {"name": "N_IkaGold_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1]]}]},
                                {"name": "N_Ika_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]}],
                            "textures": [], "frames": 1, "loop": false},
                        "GoldEndLoop": {"version": 150994944,
                            "entries": [
                                {"name": "N_IkaGold_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [8.0, 0]]}]},
                                {"name": "N_Ika_00", "target": 0, "tracks": [
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [8.0, 1]]}]}],
                            "textures": [], "frames": 15, "loop": true},
                        "JumpType": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ika_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]}],
                            "textures": [
                                "raiders-trampoline-ika-ika-normal-00",
                                "raiders-trampoline-ika-ika-normal-02"],
                            "frames": 1, "loop": false},
                        "GoldLoop": {"version": 150994944,
                            "entries": [
                                {"name": "P_GoldBody_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 1.0, 0.0], [18.0, 1.0, 0.0], [18.0, -1.0, 0.0], [24.0, -1.0, 0.0], [24.0, 1.0, 0.0]]}]},
                                {"name": "P_GoldWave_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 1.0, 0.0], [6.0, 1.0, 0.0], [6.0, -1.0, 0.0], [12.0, -1.0, 0.0], [12.0, 1.0, 0.0], [18.0, 1.0, 0.0], [18.0, -1.0, 0.0], [24.0, -1.0, 0.0], [24.0, 1.0, 0.0]]},
                                    {"tag": "FLPA", "index": 0, "target": 7, "curve": 2, "keys": [[0.0, -1.0, 0.0], [12.0, -1.0, 0.0], [12.0, 1.0, 0.0], [24.0, 1.0, 0.0], [24.0, -1.0, 0.0]]}]},
                                {"name": "P_GoldBody_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [6.0, 1], [12.0, 2], [18.0, 1], [24.0, 0]]}]},
                                {"name": "P_GoldWave_00", "target": 1, "tracks": [
                                    {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 3], [3.0, 4], [9.0, 3], [15.0, 4], [21.0, 3]]}]}],
                            "textures": [
                                "raiders-trampoline-ika-ikataco-hyper-00",
                                "raiders-trampoline-ika-ikataco-hyper-01",
                                "raiders-trampoline-ika-ikataco-hyper-02",
                                "raiders-trampoline-ika-ikataco-hyper-wave-00",
                                "raiders-trampoline-ika-ikataco-hyper-wave-01"],
                            "frames": 23, "loop": true}}}""",

        "Trampoline_RedIkura" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-trampoline-redikura-soltcoin-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Ikura_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_Collision_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [72.0, 72.0], "parent": 1},
                        {"type": "pic1", "name": "P_Ikura_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "In": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ikura_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1]]}]}], "textures": [], "frames": 5, "loop": false}}}""",

        "Trampoline_GoldIkura" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": ["raiders-trampoline-goldikura-bigikura-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Ikura_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_Collision_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [72.0, 72.0], "parent": 1},
                        {"type": "pic1", "name": "P_Ikura_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 1, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "Loop": {"version": 150994944,
                            "entries": [
                                {"name": "P_Ikura_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 1.0, 0.0], [8.0, 1.0, 0.0], [8.0, -1.0, 0.0], [24.0, -1.0, 0.0], [24.0, 1.0, 0.0]]},
                                    {"tag": "FLPA", "index": 0, "target": 7, "curve": 2, "keys": [[0.0, 1.0, 0.0], [16.0, 1.0, 0.0], [16.0, -1.0, 0.0]]}]}],
                            "textures": [], "frames": 31, "loop": true}}}""",

        "Trampoline_Sake" to """
            {
                "layout": {
                    "version": 150994944,
                    "textures": [
                        "raiders-trampoline-sake-sakeleg-rotate-00",
                        "raiders-trampoline-sake-sakeleg-walk-00",
                        "raiders-trampoline-sake-sakeliensmall-hit-00",
                        "raiders-trampoline-sake-sakeliensmall-rotate-00",
                        "raiders-trampoline-sake-sakesaucer-normal-00",
                        "raiders-trampoline-sake-sakesaucer-wave-00",
                        "raiders-trampoline-sake-sakewings-flap-00",
                        "raiders-trampoline-sake-sakewings-rotate-00"],
                    "fonts": [],
                    "materials": [
                        {"name": "P_Small_00", "textures": [2], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_Saucer_00", "textures": [4], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_SaucerBottom_00", "textures": [5], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_Wing_00", "textures": [6], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_Leg_00", "textures": [1], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RotSmall_00", "textures": [3], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RotSaucer_00", "textures": [4], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RotLeg_00", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "P_RotWing_00", "textures": [7], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}],
                    "panes": [
                        {"type": "pan1", "name": "RootPane", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [1920.0, 1080.0], "parent": null},
                        {"type": "pan1", "name": "N_All_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 0},
                        {"type": "bnd1", "name": "B_ColWingStep_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [175.0, 53.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColWingDmg_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [1.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 45.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColSaucerStep_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [170.0, 53.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColSaucerDmg_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [115.0, 40.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColSmallStep_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [104.0, 60.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColSmallDmg_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [70.0, 50.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColLegDmg_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [1.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 70.0], "parent": 1},
                        {"type": "bnd1", "name": "B_ColLegStep_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [180.0, 80.0], "parent": 1},
                        {"type": "pan1", "name": "N_Pict_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pan1", "name": "N_Wing_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 10},
                        {"type": "pic1", "name": "P_Wing_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 13.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 11, "material": 3, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_Saucer_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 10},
                        {"type": "pic1", "name": "P_Saucer_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 13.5, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 13, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_SaucerBottom_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, -46.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 40.0], "parent": 13, "material": 2, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_Small_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 10},
                        {"type": "pic1", "name": "P_Small_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [120.0, 80.0], "parent": 16, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_Leg_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 10},
                        {"type": "pic1", "name": "P_Leg_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 18, "material": 4, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pan1", "name": "N_Rotate_00", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": 1},
                        {"type": "pic1", "name": "P_RotSmall_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 20, "material": 5, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RotLeg_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 20, "material": 7, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RotSaucer_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 20, "material": 6, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "P_RotWing_00", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [160.0, 160.0], "parent": 20, "material": 8, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}]},
                    "animations": {
                        "TypeDirection": {"version": 150994944,
                            "entries": [
                                {"name": "N_Pict_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 4, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 180.0, 180.0]]}]},
                                {"name": "N_Rotate_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 4, "curve": 2, "keys": [[0.0, 0.0, 180.0], [1.0, 180.0, 180.0]]}]}],
                            "textures": [], "frames": 1, "loop": false},
                        "TypeSake": {"version": 150994944,
                            "entries": [
                                {"name": "N_Saucer_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1], [2.0, 0]]}]},
                                {"name": "N_Small_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]},
                                {"name": "N_Wing_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[1.0, 0], [2.0, 1], [3.0, 0]]}]},
                                {"name": "N_Leg_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [3.0, 1]]}]},
                                {"name": "P_RotSmall_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [1.0, 0]]}]},
                                {"name": "P_RotSaucer_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [1.0, 1], [2.0, 0]]}]},
                                {"name": "P_RotLeg_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [3.0, 1]]}]},
                                {"name": "P_RotWing_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [2.0, 1], [3.0, 0]]}]}],
                            "textures": [], "frames": 3, "loop": false},
                        "Move": {"version": 150994944,
                            "entries": [
                                {"name": "N_Pict_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1]]}]},
                                {"name": "N_Rotate_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0]]}]},
                                {"name": "P_Small_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 2], [8.0, 0], [16.0, 1]]}]},
                                {"name": "P_SaucerBottom_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 3], [8.0, 4], [16.0, 5]]}]},
                                {"name": "P_Wing_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 6], [8.0, 7], [16.0, 8]]}]}],
                            "textures": [
                                "raiders-trampoline-sake-sakeliensmall-walk-00",
                                "raiders-trampoline-sake-sakeliensmall-walk-01",
                                "raiders-trampoline-sake-sakeliensmall-walk-02",
                                "raiders-trampoline-sake-sakesaucer-wave-00",
                                "raiders-trampoline-sake-sakesaucer-wave-01",
                                "raiders-trampoline-sake-sakesaucer-wave-02",
                                "raiders-trampoline-sake-sakewings-flap-00",
                                "raiders-trampoline-sake-sakewings-flap-01",
                                "raiders-trampoline-sake-sakewings-flap-02"],
                            "frames": 23, "loop": true},
                        "MoveLeg": {"version": 150994944,
                            "entries": [
                                {"name": "N_Pict_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1]]}]},
                                {"name": "N_Rotate_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0]]}]},
                                {"name": "P_Leg_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 2], [12.0, 0], [24.0, 1]]}]}],
                            "textures": [
                                "raiders-trampoline-sake-sakeleg-walk-00",
                                "raiders-trampoline-sake-sakeleg-walk-01",
                                "raiders-trampoline-sake-sakeleg-walk-02"],
                            "frames": 35, "loop": true},
                        "Rotate": {"version": 150994944,
                            "entries": [
                                {"name": "N_Rotate_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 5, "curve": 2, "keys": [[0.0, 0.0, 0.0], [8.0, 0.0, 0.0], [8.0, 90.0, 0.0], [16.0, 90.0, 0.0], [16.0, 180.0, 0.0], [24.0, 180.0, 0.0], [24.0, 270.0, 0.0]]},
                                    {"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1]]}]},
                                {"name": "N_Pict_00", "target": 0, "tracks": [{"tag": "FLVI", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0]]}]},
                                {"name": "P_RotSaucer_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 2], [4.0, 3], [8.0, 2], [12.0, 3], [16.0, 2], [20.0, 3], [24.0, 2], [28.0, 3]]}]},
                                {"name": "P_RotLeg_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 1], [4.0, 0], [8.0, 1], [12.0, 0], [16.0, 1], [20.0, 0], [24.0, 1], [28.0, 0]]}]},
                                {"name": "P_RotWing_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 4], [4.0, 5], [8.0, 4], [12.0, 5], [16.0, 4], [20.0, 5], [24.0, 4], [28.0, 5]]}]}],
                            "textures": [
                                "raiders-trampoline-sake-sakeleg-rotate-00",
                                "raiders-trampoline-sake-sakeleg-walk-01",
                                "raiders-trampoline-sake-sakesaucer-normal-00",
                                "raiders-trampoline-sake-sakesaucer-rotate-00",
                                "raiders-trampoline-sake-sakewings-flap-00",
                                "raiders-trampoline-sake-sakewings-rotate-00"],
                            "frames": 31, "loop": true},
                        "StepGround": {"version": 150994944,
                            "entries": [
                                {"name": "P_Small_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 2], [4.0, 3], [8.0, 2]]}]},
                                {"name": "P_Leg_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [4.0, 1], [8.0, 0]]}]}],
                            "textures": [
                                "raiders-trampoline-sake-sakeleg-hit-00",
                                "raiders-trampoline-sake-sakeleg-hit-01",
                                "raiders-trampoline-sake-sakeliensmall-hit-00",
                                "raiders-trampoline-sake-sakeliensmall-hit-01"],
                            "frames": 11, "loop": false},
                        "CrushSmall": {"version": 150994944,
                            "entries": [
                                {"name": "P_Small_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 4], [6.0, 0], [12.0, 1], [18.0, 2], [24.0, 3]]}]}],
                            "textures": [
                                "raiders-trampoline-sake-sakeliensmall-hit-00",
                                "raiders-trampoline-sake-sakeliensmall-hit-01",
                                "raiders-trampoline-sake-sakeliensmall-hit-02",
                                "raiders-trampoline-sake-sakeliensmall-hit-03",
                                "raiders-trampoline-sake-sakeliensmall-walk-02"],
                            "frames": 29, "loop": false},
                        "CrushLeg": {"version": 150994944,
                            "entries": [
                                {"name": "P_Leg_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 4], [4.0, 0], [8.0, 1], [12.0, 2], [16.0, 3]]}]}],
                            "textures": [
                                "raiders-trampoline-sake-sakeleg-hit-01",
                                "raiders-trampoline-sake-sakeleg-hit-02",
                                "raiders-trampoline-sake-sakeleg-hit-03",
                                "raiders-trampoline-sake-sakeleg-hit-04",
                                "raiders-trampoline-sake-sakeleg-walk-00"],
                            "frames": 19, "loop": false},
                        "StepFly": {"version": 150994944,
                            "entries": [
                                {"name": "N_Pict_00", "target": 0, "tracks": [
                                    {"tag": "FLPA", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, -4.0], [5.0, -20.0, 0.0], [15.0, 0.0, 2.0]]}]},
                                {"name": "P_Saucer_00", "target": 1, "tracks": [{"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [6.0, 1]]}]}],
                            "textures": [
                                "raiders-trampoline-sake-sakesaucer-hit-00",
                                "raiders-trampoline-sake-sakesaucer-normal-00"],
                            "frames": 15, "loop": false},
                        "TypeGold": {"version": 150994944,
                            "entries": [
                                {"name": "P_Saucer_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 100.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 100.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 255.0, 0.0], [1.0, 255.0, 0.0], [1.0, 0.0, 0.0]]}]},
                                {"name": "P_SaucerBottom_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 100.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 100.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 255.0, 0.0], [1.0, 255.0, 0.0], [1.0, 0.0, 0.0]]}]},
                                {"name": "P_Wing_00", "target": 1, "tracks": [
                                    {"tag": "FLMC", "index": 0, "target": 0, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 100.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 100.0, 0.0]]},
                                    {"tag": "FLMC", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 255.0, 0.0], [1.0, 255.0, 0.0], [1.0, 0.0, 0.0]]}]}],
                            "textures": [], "frames": 1, "loop": false}}}""",

        "Landing_Jump" to """
            {
                "layout": {
                    "panes": [
                        {"type": "pan1", "name": "Ika_jump", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": null},
                        {"type": "pic1", "name": "Ika_ink01", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink02", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 80.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink03", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 160.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 2, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink04", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 240.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 3, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink05", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 320.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 4, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink06", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 400.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 5, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink07", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 480.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 6, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink08", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 560.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 7, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink09", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 640.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 8, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink10", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 720.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 9, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink21", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 800.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 10, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink22", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 880.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 11, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink23", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 960.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 12, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink24", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 1040.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 13, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink25", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 1120.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 14, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_jump_body", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 0, "material": 15, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}],
                    "materials": [
                        {"name": "Ika_ink01", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink02", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink03", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink04", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink05", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink06", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink07", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink08", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink09", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink10", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink21", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink22", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink23", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink24", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink25", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_jump_body", "textures": [1], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}
                    ],
                    "textures": ["raiders-landing-scene-ika-ink-00", "raiders-landing-goal-0"]
                },
                "animations": {
                    "JumpingIka": {"version": 150994944,
                        "entries": [
                            {"name": "Ika_ink01", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [17.0, 0.0, 0.0], [17.0, 1.0, 0.0], [37.0, 1.0, 0.0], [37.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink02", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [18.0, 0.0, 0.0], [18.0, 1.0, 0.0], [38.0, 1.0, 0.0], [38.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink03", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [19.0, 0.0, 0.0], [19.0, 1.0, 0.0], [39.0, 1.0, 0.0], [39.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink04", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [20.0, 0.0, 0.0], [20.0, 1.0, 0.0], [40.0, 1.0, 0.0], [40.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink05", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [21.0, 0.0, 0.0], [21.0, 1.0, 0.0], [41.0, 1.0, 0.0], [41.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink06", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [22.0, 0.0, 0.0], [22.0, 1.0, 0.0], [42.0, 1.0, 0.0], [42.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink07", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [22.0, 0.0, 0.0], [22.0, 1.0, 0.0], [42.0, 1.0, 0.0], [42.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink08", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [23.0, 0.0, 0.0], [23.0, 1.0, 0.0], [43.0, 1.0, 0.0], [43.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink09", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [23.0, 0.0, 0.0], [23.0, 1.0, 0.0], [43.0, 1.0, 0.0], [43.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink10", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [24.0, 0.0, 0.0], [24.0, 1.0, 0.0], [44.0, 1.0, 0.0], [44.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink21", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [24.0, 0.0, 0.0], [24.0, 1.0, 0.0], [44.0, 1.0, 0.0], [44.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink22", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [25.0, 0.0, 0.0], [25.0, 1.0194804668426514, 0.0], [45.0, 1.0194804668426514, 0.0], [45.0, 0.019480518996715546, 0.0], [48.0, 0.019480518996715546, 0.0], [48.0, 0.0, -0.006493506487458944]]}]},
                            {"name": "Ika_ink23", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [25.0, 0.0, 0.0], [25.0, 1.0194804668426514, 0.0], [45.0, 1.0194804668426514, 0.0], [45.0, 0.019480518996715546, 0.0], [48.0, 0.019480518996715546, 0.0], [48.0, 0.0, -0.006493506487458944]]}]},
                            {"name": "Ika_ink24", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [26.0, 0.0, 0.0], [26.0, 1.0, 0.0], [46.0, 1.0, 0.0], [46.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink25", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [26.0, 0.0, 0.0], [26.0, 1.0, 0.0], [46.0, 1.0, 0.0], [46.0, 0.0, 0.0]]}]},
                            {"name": "Ika_jump_body", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 0.0, 0.0], [17.0, 0.0, 0.0], [17.0, 40.0, 0.0], [18.0, 40.0, 0.0], [18.0, 100.0, 0.0], [19.0, 100.0, 0.0], [19.0, 180.0, 0.0], [20.0, 180.0, 0.0], [20.0, 280.0, 0.0], [21.0, 280.0, 0.0], [21.0, 400.0, 0.0], [22.0, 400.0, 0.0], [22.0, 540.0, 0.0], [23.0, 540.0, 0.0], [23.0, 700.0, 0.0], [24.0, 700.0, 0.0], [24.0, 860.0, 0.0], [25.0, 860.0, 0.0], [25.0, 1020.0, 0.0], [26.0, 1020.0, 0.0], [26.0, 1180.0, 0.0]]}]},
                            {"name": "Ika_ink01", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [25.0, 1], [29.0, 2], [33.0, 3]]}]},
                            {"name": "Ika_ink02", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [26.0, 1], [30.0, 2], [34.0, 3]]}]},
                            {"name": "Ika_ink03", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [27.0, 1], [31.0, 2], [35.0, 3]]}]},
                            {"name": "Ika_ink04", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [28.0, 1], [32.0, 2], [36.0, 3]]}]},
                            {"name": "Ika_ink05", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [29.0, 1], [33.0, 2], [37.0, 3]]}]},
                            {"name": "Ika_ink06", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [30.0, 1], [34.0, 2], [38.0, 3]]}]},
                            {"name": "Ika_ink07", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [30.0, 1], [34.0, 2], [38.0, 3]]}]},
                            {"name": "Ika_ink08", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [31.0, 1], [35.0, 2], [39.0, 3]]}]},
                            {"name": "Ika_ink09", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [31.0, 1], [35.0, 2], [39.0, 3]]}]},
                            {"name": "Ika_ink10", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [32.0, 1], [36.0, 2], [40.0, 3]]}]},
                            {"name": "Ika_ink21", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [32.0, 1], [36.0, 2], [40.0, 3]]}]},
                            {"name": "Ika_ink22", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [33.0, 1], [37.0, 2], [41.0, 3]]}]},
                            {"name": "Ika_ink23", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [33.0, 1], [37.0, 2], [41.0, 3]]}]},
                            {"name": "Ika_ink24", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [34.0, 1], [38.0, 2], [42.0, 3]]}]},
                            {"name": "Ika_ink25", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[16.0, 0], [34.0, 1], [38.0, 2], [42.0, 3]]}]},
                            {"name": "Ika_jump_body", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[-16.0, 6], [4.0, 7], [8.0, 4], [16.0, 8], [17.0, 5]]}]}],
                        "textures": [
                            "raiders-landing-scene-ika-ink-00",
                            "raiders-landing-scene-ika-ink-01",
                            "raiders-landing-scene-ika-ink-02",
                            "raiders-landing-scene-ika-ink-03",
                            "raiders-landing-scene-ika-jump-00",
                            "raiders-landing-scene-ika-jump-01",
                            "raiders-landing-goal-0",
                            "raiders-landing-scene-ika-normal-01",
                            "raiders-landing-goal-1"],
                        "frames": 48, "loop": false}}}""",

        "Landing_Land" to """
            {
                "layout": {
                    "panes": [
                        {"type": "pan1", "name": "Ika_landing", "flags": 3, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0], "scale": [1.0, 1.0],
                            "size": [30.0, 40.0], "parent": null},
                        {"type": "pic1", "name": "Ika_ink11", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 640.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 0, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink12", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 560.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 1, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink13", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 480.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 2, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink14", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 400.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 3, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink15", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 320.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 4, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink16", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 240.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 5, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink17", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 160.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 6, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink18", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 80.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 7, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_ink19", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [40.0, 80.0], "parent": 0, "material": 8, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]},
                        {"type": "pic1", "name": "Ika_landing_body", "flags": 1, "origin": 0, "alpha": 255, "translation": [0.0, 0.0, 0.0], "rotation": [0.0, 0.0, 0.0],
                            "scale": [1.0, 1.0], "size": [80.0, 80.0], "parent": 0, "material": 9, "vertexColors": [255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255, 255],
                            "uvs": [[0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0]]}],
                    "materials": [
                        {"name": "Ika_ink11", "textures": [1], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink12", "textures": [1], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink13", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink14", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink15", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink16", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink17", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink18", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_ink19", "textures": [0], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]},
                        {"name": "Ika_landing_body", "textures": [2], "flags": 21, "black": [0, 0, 0, 0], "white": [255, 255, 255, 255], "textureTransforms": [[0.0, 0.0, 0.0, 1.0, 1.0]]}
                    ],
                    "textures": ["raiders-landing-scene-ika-ink-00", "raiders-landing-scene-ika-ink-03", "raiders-landing-scene-ika-jump-01"]
                },
                "animations": {
                    "LandingIka": {"version": 150994944,
                        "entries": [
                            {"name": "Ika_ink11", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [1.0, 0.0, 0.0], [1.0, 1.0, 0.0], [17.0, 1.0, 0.0], [17.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink12", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [2.0, 0.0, 0.0], [2.0, 1.0, 0.0], [18.0, 1.0, 0.0], [18.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink13", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [3.0, 0.0, 0.0], [3.0, 1.0, 0.0], [19.0, 1.0, 0.0], [19.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink14", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [4.0, 0.0, 0.0], [4.0, 1.0, 0.0], [20.0, 1.0, 0.0], [20.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink15", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [5.0, 0.0, 0.0], [5.0, 1.0, 0.0], [21.0, 1.0, 0.0], [21.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink16", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [6.0, 0.0, 0.0], [6.0, 1.0118577480316162, 0.0], [22.0, 1.0118577480316162, 0.0], [22.0, 0.011857707053422928, 0.0], [48.0, 0.011857707053422928, 0.0], [48.0, 0.0, -0.0004560656670946628]]}]},
                            {"name": "Ika_ink17", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [7.0, 0.0, 0.0], [7.0, 1.0, 0.0], [23.0, 1.0, 0.0], [23.0, 0.0, 0.0]]}]},
                            {"name": "Ika_ink18", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [8.0, 0.0, 0.0], [8.0, 1.0118577480316162, 0.0], [24.0, 1.0118577480316162, 0.0], [24.0, 0.011857707053422928, 0.0], [48.0, 0.011857707053422928, 0.0], [48.0, 0.0, -0.0004940711078234017]]}]},
                            {"name": "Ika_ink19", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 6, "curve": 2, "keys": [[0.0, 0.0, 0.0], [9.0, 0.0, 0.0], [9.0, 1.0118577480316162, 0.0], [25.0, 1.0118577480316162, 0.0], [25.0, 0.011857707053422928, 0.0], [48.0, 0.011857707053422928, 0.0], [48.0, 0.0, -0.0005155524704605341]]}]},
                            {"name": "Ika_landing_body", "target": 0, "tracks": [
                                {"tag": "FLPA", "index": 0, "target": 1, "curve": 2, "keys": [[0.0, 720.0, 0.0], [1.0, 720.0, 0.0], [1.0, 640.0, 0.0], [2.0, 640.0, 0.0], [2.0, 560.0, 0.0], [3.0, 560.0, 0.0], [3.0, 480.0, 0.0], [4.0, 480.0, 0.0], [4.0, 400.0, 0.0], [5.0, 400.0, 0.0], [5.0, 320.0, 0.0], [6.0, 320.0, 0.0], [6.0, 240.0, 0.0], [7.0, 240.0, 0.0], [7.0, 160.0, 0.0], [8.0, 160.0, 0.0], [8.0, 80.0, 0.0], [9.0, 80.0, 0.0], [9.0, 0.0, 0.0]]},
                                {"tag": "FLPA", "index": 0, "target": 7, "curve": 2, "keys": [[0.0, -1.0, 0.0], [11.0, -1.0, 0.0], [11.0, 1.0, 0.0]]}]},
                            {"name": "Ika_ink11", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [5.0, 1], [9.0, 2], [13.0, 3]]}]},
                            {"name": "Ika_ink12", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [6.0, 1], [10.0, 2], [14.0, 3]]}]},
                            {"name": "Ika_ink13", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [7.0, 1], [11.0, 2], [15.0, 3]]}]},
                            {"name": "Ika_ink14", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [8.0, 1], [12.0, 2], [16.0, 3]]}]},
                            {"name": "Ika_ink15", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [9.0, 1], [13.0, 2], [17.0, 3]]}]},
                            {"name": "Ika_ink16", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [10.0, 1], [14.0, 2], [18.0, 3]]}]},
                            {"name": "Ika_ink17", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [11.0, 1], [15.0, 2], [19.0, 3]]}]},
                            {"name": "Ika_ink18", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [12.0, 1], [16.0, 2], [20.0, 3]]}]},
                            {"name": "Ika_ink19", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 0], [13.0, 1], [17.0, 2], [21.0, 3]]}]},
                            {"name": "Ika_landing_body", "target": 1, "tracks": [
                                {"tag": "FLTP", "index": 0, "target": 0, "curve": 1, "keys": [[0.0, 5], [11.0, 6], [31.0, 4], [37.0, 8], [43.0, 7]]}]}],
                        "textures": [
                            "raiders-landing-scene-ika-ink-00",
                            "raiders-landing-scene-ika-ink-01",
                            "raiders-landing-scene-ika-ink-02",
                            "raiders-landing-scene-ika-ink-03",
                            "raiders-landing-scene-ika-jump-00",
                            "raiders-landing-scene-ika-jump-01",
                            "raiders-landing-scene-ika-jump-02",
                            "raiders-landing-goal-0",
                            "raiders-landing-goal-2"],
                        "frames": 48, "loop": false}}}"""
    )
}
