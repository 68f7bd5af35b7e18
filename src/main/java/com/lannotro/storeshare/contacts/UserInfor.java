package com.lannotro.storeshare.contacts;

/**
 * The account, as the server's account view answers it (JSON). Nothing reads its fields.
 */
public class UserInfor {
}
