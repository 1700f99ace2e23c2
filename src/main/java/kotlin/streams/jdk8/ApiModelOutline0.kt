/*
 * Wraps JDK 8 calls as top-level functions: a ClassValue lookup, file-system exception
 * construction, an empty future and predicate tests.
 */
package kotlin.streams.jdk8

import java.nio.file.FileSystemException
import java.nio.file.NoSuchFileException
import java.util.concurrent.CompletableFuture
import java.util.function.IntPredicate
import java.util.function.Predicate

/**
 * ClassValue computes a type's value on first lookup and reuses it after.
 */
fun getCachedValue(classValue: ClassValue<*>, type: Class<*>): Any? = classValue[type]

fun createFileSystemException(file: String?, other: String?, reason: String?): FileSystemException = FileSystemException(file, other, reason)

fun createNoSuchFileException(file: String?, other: String?, reason: String?): NoSuchFileException = NoSuchFileException(file, other, reason)

fun newCompletableFuture(): CompletableFuture<*> = CompletableFuture<Any?>()

fun noOp() {
}

fun testIntPredicate(predicate: IntPredicate, value: Int): Boolean = predicate.test(value)

/**
 * The cast is unchecked, so value's type is not verified before test runs.
 */
fun testPredicate(predicate: Predicate<*>, value: Any?): Boolean = (predicate as Predicate<Any?>).test(value)
