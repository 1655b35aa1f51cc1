package net.evnedex.idesk.data.player

/** What a failed call means to the player; see [PlayerResult.Failure.kind]. */
enum class FailureKind {
    /** 401: the token is no longer valid, the device goes back to pairing. */
    DeviceRevoked,

    /** 403 with ACCOUNT_BLOCKED. */
    AccountBlocked,

    /** 410: the pairing code ran out. */
    PairingExpired,

    NotFound,

    RateLimited,

    Validation,

    Server,

    Other,
}
