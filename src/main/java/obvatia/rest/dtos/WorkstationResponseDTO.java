/*
 * Serializable response holding a workstation's code and the ids of the workstation, its business
 * unit, its plant and its plant department, read and written through plain getters and setters.
 */
package obvatia.rest.dtos;

public class WorkstationResponseDTO extends ABSRestReponseEntity {

        private String wsCode;

        /**
         * All ids are primitive longs, so an id that was never set reads as 0 rather than null.
         */
        private long wsID;

        private long buID;

        private long plantID;

        private long plantDepID;

        public String getWsCode() {
            return wsCode;
        }

        public void setWsCode(String code) {
            this.wsCode = code;
        }

        public long getWsID() {
            return wsID;
        }

        public void setWsID(long wsID) {
            this.wsID = wsID;
        }

        public long getPlantID() {
            return plantID;
        }

        public long getBuID() {
            return buID;
        }

        public void setBuID(long buID) {
            this.buID = buID;
        }

        public void setPlantID(long plantID) {
            this.plantID = plantID;
        }

        public long getPlantDepID() {
            return plantDepID;
        }

        public void setPlantDepID(long plantDepID) {
            this.plantDepID = plantDepID;
        }

    }
