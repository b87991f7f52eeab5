package app.auth.params

object ScopeJoiner {
    fun joinScopes(scopes: Iterable<String>?): String? {
        if (scopes != null) {
            for (scope in scopes) {
                require(scope.isNotEmpty()) {
                    "individual scopes cannot be null or empty"
                }
            }
        }
        // Duplicates are dropped and first-seen order is kept, so [a, b, a] joins to "a b".
        var scopeSet = if(scopes != null) scopes.toSet() else null as Set<String>?
        // An absent or empty scope set yields null rather than an empty string
        return if (scopeSet != null && !scopeSet.isEmpty()) scopeSet.joinToString(" ") else null
    }
}
