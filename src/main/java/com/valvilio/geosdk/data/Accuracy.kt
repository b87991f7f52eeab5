package com.valvilio.geosdk.data

/**
 * Only BALANCED's value maps to balanced priority; every other value maps to high accuracy.
 */
enum class Accuracy(val value: Int) {
    HIGH(1), BALANCED(2)
}

// Location request priorities: 102 = balanced power accuracy, 100 = high accuracy.
fun accuracyValueToPriority(value: Int) =
    if (value == Accuracy.BALANCED.value) 102
    else 100
