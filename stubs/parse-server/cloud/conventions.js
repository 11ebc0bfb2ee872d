// Cloud functions for conventions (events).
