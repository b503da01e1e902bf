package kotlinx.coroutines.selects

import kotlin.coroutines.CoroutineContext

internal class UnbiasedSelectImplementation<R>(
    context: CoroutineContext
) : SelectImplementation<R>(context) {

    /**
     * Registered clauses are stored in this list firstly,
     * and randomly re-organized right before the selection
     * starts, see [shuffleAndRegisterClauses].
     */
    private val clausesToRegister = mutableListOf<ClauseData>()

    /**
     * Shuffling before the base select registers anything randomizes clause order, so no clause
     * wins just by being written first.
     */
    override suspend fun doSelect(): R {
        shuffleAndRegisterClauses()
        return super.doSelect()
    }

    /**
     * Clauses are only collected here. Registration waits until doSelect.
     */
    override fun SelectClause0.invoke(block: suspend () -> R) {
        val clauseData = ClauseData(clauseObject, regFunc, processResFunc, PARAM_CLAUSE_0, block, onCancellationConstructor)
        clausesToRegister.add(clauseData)
    }

    override fun <Q> SelectClause1<Q>.invoke(block: suspend (Q) -> R) {
        val clauseData = ClauseData(clauseObject, regFunc, processResFunc, null, block, onCancellationConstructor)
        clausesToRegister.add(clauseData)
    }

    override fun <P, Q> SelectClause2<P, Q>.invoke(param: P, block: suspend (Q) -> R) {
        val clauseData = ClauseData(clauseObject, regFunc, processResFunc, param, block, onCancellationConstructor)
        clausesToRegister.add(clauseData)
    }


    /**
     * Only after all clauses are collected and these
     * clauses are re-organized in a random order,
     * they can be registered.
     */
    private fun shuffleAndRegisterClauses() {
        // finally empties the list even if a register call throws, so no clause stays queued for a
        // later registration.
        try {
            clausesToRegister.shuffle()
            clausesToRegister.forEach { clause -> clause.register() }
        } finally {
            clausesToRegister.clear()
        }
    }

}
