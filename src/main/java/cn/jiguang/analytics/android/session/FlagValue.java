/*
 * Immutable int holder; FlagStore creates it with 1 for true and 0 for false.
 */
package cn.jiguang.analytics.android.session;

final class FlagValue {
    private final int value;

    FlagValue(int value) {
        this.value = value;
    }

    int getValue() {
        return value;
    }
}
