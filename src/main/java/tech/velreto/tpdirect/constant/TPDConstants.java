package tech.velreto.tpdirect.constant;

/**
 * TPDCard implements this, so TPDCard.CardType names the same enum.
 */
public interface TPDConstants {
    /**
     * getValue is the number each constant stands for and differs from ordinal (Visa is 2, ordinal
     * 0), so store or send the value.
     */
    enum CardType {
        Visa(2),
        MasterCard(3),
        AmericanExpress(4);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
