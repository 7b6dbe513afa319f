/*
 * Walks an int progression from first to last by step, ending only when the value equals last, so
 * last must be reachable from first in whole steps.
 */
package kotlin.ranges.impl;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {
    private final int step;
    private int next;
    private final int finalElement;
    private boolean hasNext;

    public IntRangeIterator(int first, int last, int step) {
        this.step = step;
        this.finalElement = last;
        if (step > 0) {
            // A positive step needs first <= last, and any other step needs first >= last;
            // otherwise the progression is empty.
            this.hasNext = first <= last;
        } else {
            this.hasNext = first >= last;
        }
        // When empty, next is parked on finalElement, so the first nextInt throws at once.
        this.next = !this.hasNext ? this.finalElement : first;
    }

    @Override
    public int nextInt() {
        int value = this.next;
        // Only when the value equals finalElement does the iterator end: for 1..3 step 1 it
        // returns 1, 2 and 3, clears hasNext on 3, and throws on the next call.
        if (value != this.finalElement) {
            this.next += this.step;
        } else {
            if (!this.hasNext)
                throw new NoSuchElementException();
            this.hasNext = false;
        }
        return value;
    }

    @Override
    public boolean hasNext() {
        return this.hasNext;
    }}
