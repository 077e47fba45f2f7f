/*
 * Stand-in for the USB token's vendor PKCS#11 driver: a pass-through module that hands every call
 * to SoftHSM2 (the token here) and adds the one thing SoftHSM2 lacks, the vendor-defined label
 * attribute that TokenManager reads from a key and writes onto a certificate. Reads of that
 * attribute answer the object's CKA_LABEL, or its CKA_ID when the label is empty; templates that
 * set it are passed on without it.
 * SoftHSM2's spare uninitialized slot is not listed, as no USB token shows one. Like a USB token,
 * it locks the user PIN after five wrong PINs in a row (for the life of the process that loaded it).
 */
#include <dlfcn.h>
#include <stdlib.h>
#include <string.h>
#include <p11-kit/pkcs11.h>

#ifndef SOFTHSM_LIBRARY
#define SOFTHSM_LIBRARY "/usr/lib/softhsm/libsofthsm2.so"
#endif

static CK_FUNCTION_LIST *softhsm;
static CK_FUNCTION_LIST own;

static int is_vendor_label(CK_ATTRIBUTE_TYPE type) {
	return type == 0x80455053UL || type == 0x80000066UL;
}

/* The attribute that holds an object's vendor label: its CKA_LABEL, or its CKA_ID without one. */
static CK_ATTRIBUTE_TYPE vendor_label_source(CK_SESSION_HANDLE session, CK_OBJECT_HANDLE object) {
	CK_ATTRIBUTE label = { CKA_LABEL, NULL, 0 };
	if (softhsm->C_GetAttributeValue(session, object, &label, 1) == CKR_OK && label.ulValueLen > 0
			&& label.ulValueLen != (CK_ULONG) -1)
		return CKA_LABEL;
	return CKA_ID;
}

static CK_RV get_attribute_value(CK_SESSION_HANDLE session, CK_OBJECT_HANDLE object,
		CK_ATTRIBUTE *templ, CK_ULONG count) {
	CK_ULONG i;
	CK_ATTRIBUTE_TYPE *swapped = calloc(count ? count : 1, sizeof(CK_ATTRIBUTE_TYPE));
	CK_RV rv;
	if (swapped == NULL)
		return CKR_HOST_MEMORY;
	for (i = 0; i < count; i++) {
		if (is_vendor_label(templ[i].type)) {
			swapped[i] = templ[i].type;
			templ[i].type = vendor_label_source(session, object);
		}
	}
	rv = softhsm->C_GetAttributeValue(session, object, templ, count);
	for (i = 0; i < count; i++) {
		if (swapped[i])
			templ[i].type = swapped[i];
	}
	free(swapped);
	return rv;
}

static CK_RV without_vendor_label(CK_ATTRIBUTE *templ, CK_ULONG count, CK_ATTRIBUTE **out, CK_ULONG *out_count) {
	CK_ULONG i;
	*out = calloc(count ? count : 1, sizeof(CK_ATTRIBUTE));
	*out_count = 0;
	if (*out == NULL)
		return CKR_HOST_MEMORY;
	for (i = 0; i < count; i++) {
		if (!is_vendor_label(templ[i].type))
			(*out)[(*out_count)++] = templ[i];
	}
	return CKR_OK;
}

static CK_RV create_object(CK_SESSION_HANDLE session, CK_ATTRIBUTE *templ, CK_ULONG count,
		CK_OBJECT_HANDLE *object) {
	CK_ATTRIBUTE *kept;
	CK_ULONG kept_count;
	CK_RV rv = without_vendor_label(templ, count, &kept, &kept_count);
	if (rv != CKR_OK)
		return rv;
	rv = softhsm->C_CreateObject(session, kept, kept_count, object);
	free(kept);
	return rv;
}

static CK_RV set_attribute_value(CK_SESSION_HANDLE session, CK_OBJECT_HANDLE object,
		CK_ATTRIBUTE *templ, CK_ULONG count) {
	CK_ATTRIBUTE *kept;
	CK_ULONG kept_count;
	CK_RV rv = without_vendor_label(templ, count, &kept, &kept_count);
	if (rv != CKR_OK)
		return rv;
	rv = kept_count ? softhsm->C_SetAttributeValue(session, object, kept, kept_count) : CKR_OK;
	free(kept);
	return rv;
}

static CK_RV get_slot_list(CK_BBOOL token_present, CK_SLOT_ID *slots, CK_ULONG *count) {
	CK_ULONG all = 0, i, n = 0;
	CK_SLOT_ID *ids;
	CK_TOKEN_INFO info;
	CK_RV rv;
	if (!token_present)
		return softhsm->C_GetSlotList(token_present, slots, count);
	if (count == NULL)
		return CKR_ARGUMENTS_BAD;
	rv = softhsm->C_GetSlotList(CK_TRUE, NULL, &all);
	if (rv != CKR_OK)
		return rv;
	ids = calloc(all ? all : 1, sizeof(CK_SLOT_ID));
	if (ids == NULL)
		return CKR_HOST_MEMORY;
	rv = softhsm->C_GetSlotList(CK_TRUE, ids, &all);
	for (i = 0; rv == CKR_OK && i < all; i++) {
		if (softhsm->C_GetTokenInfo(ids[i], &info) == CKR_OK && (info.flags & CKF_TOKEN_INITIALIZED))
			ids[n++] = ids[i];
	}
	if (rv == CKR_OK && slots != NULL && *count < n)
		rv = CKR_BUFFER_TOO_SMALL;
	else if (rv == CKR_OK && slots != NULL)
		memcpy(slots, ids, n * sizeof(CK_SLOT_ID));
	*count = n;
	free(ids);
	return rv;
}

static struct { CK_SLOT_ID slot; int wrong; } pins[32];

/* The count of wrong user PINs in a row on the session's token. */
static int *wrong_pins(CK_SESSION_HANDLE session) {
	CK_SESSION_INFO info;
	int i;
	if (softhsm->C_GetSessionInfo(session, &info) != CKR_OK)
		return NULL;
	for (i = 0; i < 32; i++) {
		if (pins[i].slot == info.slotID + 1 || pins[i].slot == 0) {
			pins[i].slot = info.slotID + 1;
			return &pins[i].wrong;
		}
	}
	return NULL;
}

static CK_RV login(CK_SESSION_HANDLE session, CK_USER_TYPE user, CK_UTF8CHAR *pin, CK_ULONG pin_len) {
	int *wrong = user == CKU_USER ? wrong_pins(session) : NULL;
	CK_RV rv;
	if (wrong != NULL && *wrong >= 5)
		return CKR_PIN_LOCKED;
	rv = softhsm->C_Login(session, user, pin, pin_len);
	if (wrong != NULL && rv == CKR_PIN_INCORRECT)
		(*wrong)++;
	else if (wrong != NULL && (rv == CKR_OK || rv == CKR_USER_ALREADY_LOGGED_IN))
		*wrong = 0;
	return rv;
}

CK_RV C_GetFunctionList(CK_FUNCTION_LIST **list) {
	if (list == NULL)
		return CKR_ARGUMENTS_BAD;
	if (softhsm == NULL) {
		CK_RV (*get_list)(CK_FUNCTION_LIST **);
		void *lib = dlopen(getenv("SOFTHSM_LIBRARY") ? getenv("SOFTHSM_LIBRARY") : SOFTHSM_LIBRARY, RTLD_NOW);
		if (lib == NULL)
			return CKR_GENERAL_ERROR;
		get_list = (CK_RV (*)(CK_FUNCTION_LIST **)) dlsym(lib, "C_GetFunctionList");
		if (get_list == NULL || get_list(&softhsm) != CKR_OK)
			return CKR_GENERAL_ERROR;
		own = *softhsm;
		own.C_GetAttributeValue = get_attribute_value;
		own.C_CreateObject = create_object;
		own.C_SetAttributeValue = set_attribute_value;
		own.C_GetSlotList = get_slot_list;
		own.C_Login = login;
	}
	*list = &own;
	return CKR_OK;
}
