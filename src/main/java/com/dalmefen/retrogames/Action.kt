package com.dalmefen.retrogames

/** A normalized game action. */
enum class Action { LEFT, RIGHT, UP, DOWN, A, B, X, Y, L, R, START, BACK, ZL, ZR, MODE }
