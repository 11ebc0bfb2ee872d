// Cloud functions for appointments and the calendar.
