/*
 * Resolves one simultaneous turn on a row-major board and returns the new board, special cells,
 * charged set and points without changing the inputs. Passes and special plays adjust points
 * first. Each placement is then painted and shared cells are settled. Special cells are recorded
 * next, and any special cell boxed in on all sides becomes charged for one point.
 */
package com.dalmefen.retrogames

object TableturfResolution {
    fun resolve(
        width: Int,
        height: Int,
        board: IntArray,
        specialOwners: Map<Int, Int>,
        charged: Set<Int>,
        points: IntArray,
        player: TurfPlacement?,
        opponent: TurfPlacement?
    ): TurfResolution {
        require(width > 0 && height > 0 && board.size == width * height)
        require(points.size >= 3)
        val nextBoard = board.copyOf()
        val owners = specialOwners.toMutableMap()
        val ready = charged.toMutableSet()
        val nextPoints = points.copyOf()
        val playerCells = indices(width, height, player)
        val opponentCells = indices(width, height, opponent)

        // Index 0 is the player (owner 1) and index 1 the opponent (owner 2); a pass earns a
        // point, and a special play must afford its cost or require throws.
        listOf(player, opponent).forEachIndexed { index, placement ->
            val owner = index + 1
            if (placement == null) {
                nextPoints[owner]++
            } else if (placement.special) {
                require(nextPoints[owner] >= placement.card.cost)
                nextPoints[owner] -= placement.card.cost
            }
        }
        // The player is painted last, so overlapping cells read 1 until the rule below repaints
        // them.
        opponentCells.forEach { nextBoard[it] = 2 }
        playerCells.forEach { nextBoard[it] = 1 }
        if (player != null && opponent != null) {
            // A special play beats a normal one; otherwise fewer cells wins, e.g. 5 against 8
            // gives 1, and a tie marks the shared cells 3.
            val owner = when {
                player.special != opponent.special -> if (player.special) 1 else 2
                player.card.cells.size < opponent.card.cells.size -> 1
                player.card.cells.size > opponent.card.cells.size -> 2
                else -> 3
            }
            playerCells.intersect(opponentCells.toSet()).forEach { nextBoard[it] = owner }
        }
        listOf(player to playerCells, opponent to opponentCells).forEachIndexed { index, (placement, cells) ->
            val owner = index + 1
            // The special cell is recorded only if its side still owns that cell after the overlap
            // rule.
            if (placement != null && placement.card.special >= 0 && nextBoard[cells[placement.card.special]] == owner) {
                owners[cells[placement.card.special]] = owner
            }
        }

        owners.forEach { (cell, owner) ->
            if (cell in ready) return@forEach
            val surrounded = (-1..1).all { dx ->
                (-1..1).all { dy ->
                    val x = cell % width + dx
                    val y = cell / width + dy
                    // Off-board neighbours and blocked -1 cells count as filled, so only empty 0
                    // cells stop a special cell from charging.
                    x !in 0 until width || y !in 0 until height || nextBoard[y * width + x] != 0
                }
            }
            if (surrounded) {
                ready += cell
                nextPoints[owner]++
            }
        }
        return TurfResolution(nextBoard, owners.toMap(), ready.toSet(), nextPoints)
    }

    private fun indices(width: Int, height: Int, placement: TurfPlacement?): List<Int> {
        if (placement == null) return emptyList()
        return placement.card.rotated(placement.rotation).map { (dx, dy) ->
            val x = placement.x + dx
            val y = placement.y + dy
            require(x in 0 until width && y in 0 until height)
            y * width + x
        }
    }
}
