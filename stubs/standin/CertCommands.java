package standin;

/** Stand-in device commands (see StandInDevice). */
final class CertCommands {
    static void register(StandInDevice d) {
    }
}
