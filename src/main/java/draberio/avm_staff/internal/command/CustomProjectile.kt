package draberio.avm_staff.internal.command

/** A user-defined projectile with a name and an entity id. */
data class CustomProjectile(
    var name: String,
    var entityId: String,
)
