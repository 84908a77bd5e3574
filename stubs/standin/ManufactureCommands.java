package standin;

/** Stand-in device commands (see StandInDevice). */
final class ManufactureCommands {
    static void register(StandInDevice d) {
    }
}
