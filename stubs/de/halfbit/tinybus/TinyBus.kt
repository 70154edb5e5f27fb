/*
 * Stand-in for the TinyBus event bus (not served): objects register and unregister, and post hands
 * an event to every registered method marked @Subscribe whose one parameter takes it.
 */
package de.halfbit.tinybus

import java.lang.reflect.InvocationTargetException

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class Subscribe

class TinyBus {
    private val subscribers = mutableListOf<Any>()

    fun register(subscriber: Any) {
        if (subscribers.none { it === subscriber }) subscribers.add(subscriber)
    }

    fun unregister(subscriber: Any) {
        subscribers.removeAll { it === subscriber }
    }

    fun post(event: Any) {
        for (subscriber in subscribers.toList()) {
            for (method in subscriber.javaClass.methods) {
                if (method.isAnnotationPresent(Subscribe::class.java) && method.parameterTypes.size == 1 &&
                    method.parameterTypes[0].isInstance(event)) {
                    try {
                        method.invoke(subscriber, event)
                    } catch (e: InvocationTargetException) {
                        throw e.targetException
                    }
                }
            }
        }
    }
}
