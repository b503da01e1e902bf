package b5

import kotlin.coroutines.Continuation
import kotlin.jvm.internal.FunctionBase
import kotlin.jvm.internal.t_2

/**
 * Arity is supplied by the subclass and exposed through FunctionBase.
 */
abstract class i_2(
    override val arity: Int,
    completion: Continuation<Any?>?
) :
    c_2(completion), FunctionBase<Any?> {

    public override fun toString(): String =
        if (completion == null)
            t_2.a(this) // for lambda-s only
        else
            super.toString() // for continuation-s
}
