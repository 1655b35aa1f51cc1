/*
 * Station kinds a schedule can report; Unknown is the fallback for text that matches no entry.
 */
package net.evnedex.idesk.domain.model.yandex_schedule

enum class StationType {
    Station,

    Platform,

    Stop,

    Checkpoint,

    Post,

    Crossing,

    OvertakingPoint,

    TrainStation,

    Airport,

    BusStation,

    BusStop,

    Unknown,

    Port,

    PortPoint,

    Wharf,

    RiverPort,

    MarineStation,
}
