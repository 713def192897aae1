/*
 * System user record for the REST layer, covering identity, language, plant, a linked employee,
 * permission flags and login and password state.
 */
package obvatia.rest.gateway.dtos;

import obvatia.rest.dtos.ABSRestReponseEntity;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class SystemUserDTO extends ABSRestReponseEntity {
    private String userGroupName;
    private String languageCode;
    private String userName;
    private String fullName;
    /**
     * Flags use Boolean wrappers, so each can be null as well as true or false.
     */
    private Boolean active;
    private String remark;
    private Boolean contactMgrFullRights;
    private Boolean creditCardAuthorized;
    private Boolean showContactAtLogin;
    /**
     * passwordExpires is an Integer, unlike the Long timestamp fields below.
     */
    private Integer passwordExpires;
    private Boolean changePasswordNextLogin;
    private String plantCode;
    /**
     * Nested employee reference; null unless set.
     */
    private SysUserEmployeeDTO employee;
    private Boolean mayChangeDeliveryWorkOrder;
    private Boolean mayChangeDeliverySalesNote;
    private Boolean mayChangeStockroomForWorkOrder;
    private Boolean mayChangeStockroomForMountingOrder;
    private Boolean mayChangePriorityForWorkOrder;
    private Boolean mayUndoStockReception;
    private Boolean weightOverride;
    private Boolean sysadmin;
    /**
     * Timestamps are Long values; login counters and status flags follow.
     */
    private Long lastLoginTimestamp;
    private Long passWordChangeTimestamp;
    private Boolean lockedOut;
    private String lastLoginAtWorkstationCode;
    private String lastLoginAtAppServerName;
    private Long lastIncorrectLoginTimestamp;
    private Integer incorrectLoginsSincePWChange;
    private Boolean loggedIn;
}
