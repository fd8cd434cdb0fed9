package com.TalleLor.dangdutadella2019terlengkap;

/**
 * How the player gets its audio; streaming is the one kind this app has.
 */
public enum PlayerType {
    STREAM
}
