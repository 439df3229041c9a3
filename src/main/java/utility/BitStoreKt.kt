@file:JvmName("BitStoreKt")

package utility

fun main() {
    val bitStore = BitStore();
    bitStore.put(13, Byte.SIZE_BITS)

    bitStore.print()

}
