package b5

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.t_2

abstract class h_2(completion: Continuation<Any?>?) :
    g_2(completion), FunctionBase<Any?> {
    /**
     * Arity is fixed at 2 here, unlike i_2 where the subclass supplies it.
     */
    override val arity: Int = 2

    public override fun toString(): String =
        if (completion == null)
            t_2.a(this) // for lambda-s only
        else
            super.toString() // for continuation-s
}
