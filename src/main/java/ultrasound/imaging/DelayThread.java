package ultrasound.imaging;

/**
 * Clears the sender's busy flag about one second after starting, even if the sleep is
 * interrupted.
 */
class DelayThread extends Thread {
    final PacketSender owner;

    DelayThread(PacketSender sender) {
        super();
        owner = sender;
    }

    @Override
    public void run() {
        super.run();

        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
            e.printStackTrace();
        }

        owner.busy = false;
    }
}
